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
        // The fields are filled and the scroll offset reset before dialog 2 is shown.
        Audio145905.setTrackInfo(audio, item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
