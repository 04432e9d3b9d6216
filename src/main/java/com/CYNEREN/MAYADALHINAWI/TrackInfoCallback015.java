package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags for Audio146015's track info dialog.
 */
final class TrackInfoCallback015 implements TrackInfoListener2 {
    final Audio146015 screen;
    final AudioItem item;

    TrackInfoCallback015(Audio146015 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    /**
     * Shows a file's tags in dialog 2 after dialog 3 is removed. A null result leaves artist,
     * album and year empty.
     */
    public final void onTrackInfo(TrackInfo trackInfo) {
        screen.removeDialog(3);
        screen.gettingTrackInfoItem = null;
        screen.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            screen.trackInfoArtist = trackInfo.getArtist();
            screen.trackInfoAlbum = trackInfo.getAlbum();
            screen.trackInfoYear = trackInfo.getYear();
        } else {
            screen.trackInfoArtist = "";
            screen.trackInfoAlbum = "";
            screen.trackInfoYear = "";
        }
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getDescription();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.metadataTask = null;
        screen.showDialog(2);
    }
}
