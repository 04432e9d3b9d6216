/*
 * Receives track info for one AudioItem, fills the Audio145904 track-info fields and then shows
 * dialog 2. Title and description always come from the item. Artist, album and year come from the
 * TrackInfo.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AudioInfoCallback
    implements TrackInfoListener2
{

    final Audio145904 audio;
    final AudioItem item;

    AudioInfoCallback(Audio145904 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed and the pending item cleared before any field changes.
        audio.removeDialog(3);
        Audio145904.clearPendingItem(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens dialog 2, with those three fields set to empty strings.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio145904.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio145904.clearLoadTask(audio);
        audio.showDialog(2);
    }
}
