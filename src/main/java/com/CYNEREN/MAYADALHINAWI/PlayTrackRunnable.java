/*
 * Opens the track info dialog (2) showing only the item's title and description, with artist,
 * album, year and shoutcast blanked. It first removes dialog 3 and clears both lookup references.
 * Every field and the showing flag are set before showDialog, so the dialog reads filled values.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayTrackRunnable implements Runnable
{
    final Audio145992 audio;
    final AudioItem item;

    PlayTrackRunnable(Audio145992 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.gettingTrackInfo = null;
        audio.metadataTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
