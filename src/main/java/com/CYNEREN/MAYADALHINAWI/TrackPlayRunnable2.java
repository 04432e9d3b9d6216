package com.CYNEREN.MAYADALHINAWI;

/**
 * Swaps dialog 3 for dialog 2 after applying the metadata.
 */
final class TrackPlayRunnable2 implements Runnable {

    final Audio145912 player;                    // Parent audio player
    final AudioItem track;                       // Track to display
    final TrackMetadata trackInfo;               // Track metadata

    // Store references
    TrackPlayRunnable2(Audio145912 player, AudioItem track,
                       TrackMetadata trackInfo) {
        this.player = player;
        this.track = track;
        this.trackInfo = trackInfo;
    }

    // Show dialog and start loading
    @Override
    public void run() {
        player.removeDialog(3);
        // Apply metadata to track
        player.setTrackInfo(track, trackInfo);
        player.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it is already true while that call runs.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
