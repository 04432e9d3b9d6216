package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the info fields for one track and shows dialog 2 once the lookup finishes.
 */
final class TrackInfoCallback7 implements TrackInfoListener2 {

    final Audio145912 player;                    // Parent audio player
    final AudioItem track;                       // Track being loaded

    // Store references
    TrackInfoCallback7(Audio145912 player, AudioItem track) {
        this.player = player;
        this.track = track;
    }

    // Show info on load complete
    @Override
    public void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        player.pendingItem = null;

        // Title and description always come from the track, never from info.
        player.trackInfoTitle = track.getTitle();
        // A null info still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();

        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.infoTask = null;
        player.showDialog(2);
    }
}
