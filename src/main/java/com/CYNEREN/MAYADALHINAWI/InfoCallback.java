/*
 * Listener that receives a track-info lookup result, fills the activity's info fields from the
 * item and the result, clears the pending lookup state, and opens dialog 2 in place of dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

final class InfoCallback implements TrackInfoListener2
{
    InfoCallback(Audio145917 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        Audio145917.clearGettingTrackInfoItem(audio);
        audio.mTrackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank, so no values
        // from an earlier track carry over.
        if(info != null)
        {
            audio.mTrackInfoArtist = info.getArtist();
            audio.mTrackInfoAlbum = info.getAlbum();
            audio.mTrackInfoYear = info.getYear();
        } else
        {
            audio.mTrackInfoArtist = "";
            audio.mTrackInfoAlbum = "";
            audio.mTrackInfoYear = "";
        }
        audio.mTrackInfoShoutcast = "";
        audio.mTrackInfoDescription = item.getDescription();
        Audio145917.resetTrackInfoScroll(audio);
        audio.mShowingTrackInfo = true;
        // The metadata task is cleared before dialog 2 is shown.
        Audio145917.clearMetadataTask(audio);
        audio.showDialog(2);
    }

    final Audio145917 audio;
    final AudioItem item;
}
