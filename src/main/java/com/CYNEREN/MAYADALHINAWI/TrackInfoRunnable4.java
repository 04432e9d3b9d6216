package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only title and description. Every other info field is set to an empty string.
 */
final class TrackInfoRunnable4 implements Runnable {

    final Audio145912 player;                    // Parent audio player
    final AudioItem track;                       // Track to display

    // Store references
    TrackInfoRunnable4(Audio145912 player, AudioItem track) {
        this.player = player;
        this.track = track;
    }

    // Show minimal info
    @Override
    public void run() {
        player.removeDialog(3);
        player.pendingItem = null;
        // infoTask is cleared here before the fields are filled. TrackInfoCallback7 clears it
        // after filling them.
        player.infoTask = null;

        // Minimal info
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();

        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
