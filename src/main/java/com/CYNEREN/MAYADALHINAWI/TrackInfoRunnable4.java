package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only title and stream URL. Every other info field is set to an empty string.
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
        player.clearTrackInfo();
        // updateInfoState runs here before the fields are filled. TrackInfoCallback7 calls it
        // after filling them.
        player.updateInfoState();

        // Minimal info
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoStreamUrl = track.getStreamUrl();

        player.prepareTrackView();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
