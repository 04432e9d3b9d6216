package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows the track info dialog filled from fetched metadata.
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
        // Fields must be filled before the dialog shows them.
        Audio145995.applyTrackMetadata(audio, item, info);
        Audio145995.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
