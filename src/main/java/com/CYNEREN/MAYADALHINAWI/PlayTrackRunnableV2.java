package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows the track info dialog filled from fetched metadata.
 */
final class PlayTrackRunnableV2 implements Runnable
{
    final Audio145993 audio;
    final AudioItem item;
    final TrackMetadata info;

    PlayTrackRunnableV2(Audio145993 audio, AudioItem item, TrackMetadata info)
    {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // The fields are filled before the dialog is shown.
        audio.applyTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
