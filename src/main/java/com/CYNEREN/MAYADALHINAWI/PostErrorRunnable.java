package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio146015's track info dialog for an asset whose tags could not be read.
 */
final class PostErrorRunnable implements Runnable {
    final Audio146015 screen;
    final AudioItem item;

    PostErrorRunnable(Audio146015 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    /**
     * An asset whose tags could not be opened: dialog 2 shows its title and description only.
     */
    public final void run() {
        screen.removeDialog(3);
        screen.gettingTrackInfoItem = null;
        screen.metadataTask = null;
        screen.trackInfoTitle = item.getTitle();
        screen.trackInfoArtist = "";
        screen.trackInfoAlbum = "";
        screen.trackInfoYear = "";
        screen.trackInfoShoutcast = "";
        screen.trackInfoDescription = item.getDescription();
        screen.trackInfoScrollY = 0;
        screen.showingTrackInfo = true;
        screen.showDialog(2);
    }
}
