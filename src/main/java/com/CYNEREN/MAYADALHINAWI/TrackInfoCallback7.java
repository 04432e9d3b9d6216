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
    public void onTrackInfoLoaded(TrackInfo info) {
        player.removeDialog(3);
        player.clearTrackInfo();

        // Title and stream URL always come from the track, never from info.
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
        player.trackInfoStreamUrl = track.getStreamUrl();

        player.prepareTrackView();
        player.showingTrackInfo = true;
        player.updateInfoState();
        player.showDialog(2);
    }
}
