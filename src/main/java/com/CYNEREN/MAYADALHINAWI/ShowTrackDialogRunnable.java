package com.CYNEREN.MAYADALHINAWI;

/**
 * Replaces dialog id 3 with dialog id 2 for the item. showingTrackInfo is set before the dialog is
 * shown.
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
        Audio145955.fillTrackInfo(this.activity, this.item, this.loadedItem);
        Audio145955.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
