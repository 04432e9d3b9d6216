/*
 * Runnable that shows the track-info dialog using only what the item itself carries. It closes
 * dialog 3, drops any pending lookup item and metadata task, fills the activity's info fields, and
 * then opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/** Shows the track's title and description with the other info fields left empty. */
final class Audio145918ImmediateLoadTask implements Runnable
{
    Audio145918ImmediateLoadTask(Audio145918 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown, so they do not stay open together.
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.metadataTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Offset 0 makes the new info start at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio145918 audio;
    final AudioItem item;
}
