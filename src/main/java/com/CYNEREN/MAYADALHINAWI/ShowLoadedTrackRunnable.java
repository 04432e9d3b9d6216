package com.CYNEREN.MAYADALHINAWI;

/**
 * Swaps dialog id 3 for dialog id 2 with the item's loaded data. showingTrackInfo is set just
 * before the dialog is shown.
 */
final class ShowLoadedTrackRunnable implements Runnable {
    final Audio145957 activity;
    final AudioItem item;
    final TrackMetadata loadedItem;

    ShowLoadedTrackRunnable(Audio145957 audio145957, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = audio145957;
        this.item = audioItem;
        this.loadedItem = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyTrackMetadata(this.item, this.loadedItem);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
