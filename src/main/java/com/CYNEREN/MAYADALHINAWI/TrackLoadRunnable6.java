package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadRunnable6
    implements Runnable {

    final Audio145951 audio;
    final AudioItem playlistItem;
    final TrackMetadata loadResult;

    TrackLoadRunnable6(Audio145951 audio145951, AudioItem audioItem, TrackMetadata trackJsonData) {
        audio = audio145951;
        playlistItem = audioItem;
        loadResult = trackJsonData;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first and the loaded result is applied before dialog 2 is shown.
        // access$4100 runs last with the item's filename.
        audio.removeDialog(3);
        Audio145951.access$3200(audio, playlistItem, loadResult);
        Audio145951.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio145951.access$4100(audio, playlistItem.getFilename());
    }
}
