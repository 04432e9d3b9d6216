/*
 * Fills the Audio145904 track-info fields from the item alone, leaving artist, album, year and
 * shoutcast empty, and shows dialog 2. It first removes dialog 3 and clears the pending item and
 * the load task. It ends in the same state AudioInfoCallback reaches for a null TrackInfo.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowAudioInfoTask
    implements Runnable
{

    final Audio145904 audio;
    final AudioItem item;

    ShowAudioInfoTask(Audio145904 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public void run()
    {
        audio.removeDialog(3);
        Audio145904.clearPendingItem(audio);
        Audio145904.clearLoadTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio145904.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
