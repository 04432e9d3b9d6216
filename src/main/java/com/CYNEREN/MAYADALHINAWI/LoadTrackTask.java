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
     * Closes dialog 3, applies the metadata and opens dialog 2, then loads the item's image by id.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio145918.applyMetadata(audio, item, callback);
        Audio145918.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio145918.loadImage(audio, item.getId());
    }

    final Audio145918 audio;
    final AudioItem item;
    final TrackMetadata callback;
}
