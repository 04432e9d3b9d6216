/*
 * Closes dialog 3 for Audio145904 and fills the track fields from the held TrackMetadata. It then
 * opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackMetadataRunnable
    implements Runnable
{

    final Audio145904 audio;
    final AudioItem item;
    final TrackMetadata result;

    TrackMetadataRunnable(Audio145904 audio1, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        audio = audio1;
        item = audioitem;
        result = trackmetadata;
    }

    @Override
    public void run()
    {
        // Dialog 3 is removed first and the fields are filled before dialog 2 is shown.
        audio.removeDialog(3);
        Audio145904.showTrackMetadata(audio, item, result);
        // The dialog reopens scrolled to the top.
        Audio145904.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
