package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145992's track info dialog filled from an item and the metadata found for it.
 */
final class ShowTrackInfoRunnable992 implements Runnable
{
    final Audio145992 audio;
    final AudioItem item;
    final TrackMetadata metadata;

    ShowTrackInfoRunnable992(Audio145992 audio, AudioItem item, TrackMetadata metadata)
    {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.trackInfoShowing = true;
        audio.showDialog(2);
    }
}
