/*
 * Runnable for an item that has no loaded metadata. It removes dialog 3, ends the pending load and
 * then shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Opens dialog 2 with only the item's own title and description; every other field is blank.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audio145914 audio;
    final AudioItem item;

    ShowTrackInfoTask(Audio145914 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Clearing infoLoader means that a later cancel through CancelLoadListener2 finds no
        // loader and does nothing.
        this.audio.pendingItem = null;
        this.audio.infoLoader = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Resetting to 0 lets ScrollToPositionTask3 put the new dialog at its top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
