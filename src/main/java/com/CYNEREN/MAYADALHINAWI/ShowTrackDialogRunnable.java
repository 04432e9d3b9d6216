package com.CYNEREN.MAYADALHINAWI;

/**
 * Replaces dialog id 3 with dialog id 2 for the item. showingTrackInfo is set before the dialog is
 * shown, and the item id goes to access$4100 last.
 */
final class ShowTrackDialogRunnable implements Runnable {
    final Audio145955 activity;
    final AudioItem item;
    final TrackMetadata loadedItem;

    ShowTrackDialogRunnable(Audio145955 audio145955, AudioItem audioItem, TrackMetadata trackMetadata) {
        this.activity = audio145955;
        this.item = audioItem;
        this.loadedItem = trackMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio145955.access$3200(this.activity, this.item, this.loadedItem);
        Audio145955.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio145955.access$4100(this.activity, this.item.getId());
    }
}
