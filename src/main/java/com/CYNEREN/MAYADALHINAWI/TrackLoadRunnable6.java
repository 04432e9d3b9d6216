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
        audio.removeDialog(3);
        audio.setTrackInfo(playlistItem, loadResult);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
