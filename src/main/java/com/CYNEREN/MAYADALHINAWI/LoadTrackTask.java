/*
 * Runnable that switches from the loading dialog to the info dialog once metadata for an item is
 * available.
 */
package com.CYNEREN.MAYADALHINAWI;

final class LoadTrackTask implements Runnable
{
    LoadTrackTask(Audio145918 audio, AudioItem item, TrackMetadata callback)
    {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Closes dialog 3, applies the metadata and opens dialog 2.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.showMetadata(item, callback);
        // The scroll offset is reset after showMetadata fills the fields, so the dialog opens at
        // its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio145918 audio;
    final AudioItem item;
    final TrackMetadata callback;
}
