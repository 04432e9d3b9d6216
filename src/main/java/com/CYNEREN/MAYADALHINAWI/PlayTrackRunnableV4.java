package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows the track info dialog filled from fetched metadata and records a hit for the path.
 */
final class PlayTrackRunnableV4 implements Runnable
{
    final Audio145995 audio;
    final AudioItem item;
    final TrackMetadata info;

    PlayTrackRunnableV4(Audio145995 audio, AudioItem item, TrackMetadata info)
    {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // Fields must be filled before prepareTrackInfoDialog reads them.
        audio.processTrackInfo(item, info);
        audio.prepareTrackInfoDialog();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The hit is recorded only after the dialog has been requested.
        audio.recordHit(item.getPath());
    }
}
