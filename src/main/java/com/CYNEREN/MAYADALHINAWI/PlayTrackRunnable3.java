/*
 * Ends a pending track-info load for one AudioItem and opens dialog 2 using only that item. Dialog
 * 3 is removed, pendingItem and pendingTask are cleared, and the info fields are filled before
 * showDialog is called.
 */
package com.CYNEREN.MAYADALHINAWI;

final class PlayTrackRunnable3 implements Runnable {
    final Audio145920 activity;
    final AudioItem item;

    PlayTrackRunnable3(Audio145920 audio145920, AudioItem audioItem) {
        this.activity = audio145920;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only title and description, blanking every other track field so no earlier
     * values remain.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.pendingTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Resetting the offset to 0 means ScrollToBottomRunnableV2, which scrolls to
        // trackInfoScrollY, scrolls to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
