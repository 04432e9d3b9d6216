package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows track info built from a fetched result for one item.
 */
final class ShowAudioInfoWithItemTask
    implements Runnable
{

    final Audio145905 audio;
    final AudioItem item;
    final TrackMetadata result;

    ShowAudioInfoWithItemTask(Audio145905 audio1, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        audio = audio1;
        item = audioitem;
        result = trackmetadata;
    }

    @Override
    public void run()
    {
        audio.removeDialog(3);
        // The fields are filled and the views updated before dialog 2 is shown; the background
        // then loads for the same item id.
        Audio145905.applyTrackMetadata(audio, item, result);
        Audio145905.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio145905.loadBackground(audio, item.getId());
    }
}
