/*
 * Listener that receives a track-info lookup result and shows it. It closes dialog 3, fills the
 * activity's info fields from the item plus the result, clears the pending item and metadata task,
 * and then opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/** Fills in and shows the track info once it has been loaded. */
final class Audio145918InfoCallback implements TrackInfoListener2
{
    Audio145918InfoCallback(Audio145918 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // instead of left from an earlier track.
        if(info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The task is cleared before dialog 2 opens, so the dialog never sees a stale task
        // reference.
        audio.metadataTask = null;
        audio.showDialog(2);
    }

    final Audio145918 audio;
    final AudioItem item;
}
