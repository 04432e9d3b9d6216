package com.CYNEREN.MAYADALHINAWI;

/**
 * Swaps dialog id 3 for dialog id 2 with the item's loaded data. showingTrackInfo is set just
 * before the dialog is shown, and access$4100 gets the item id last.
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
        Audio145957.access$3200(this.activity, this.item, this.loadedItem);
        Audio145957.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio145957.access$4100(this.activity, this.item.getId());
    }
}
