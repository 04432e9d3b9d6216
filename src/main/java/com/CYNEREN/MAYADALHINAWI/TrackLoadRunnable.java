/*
 * The metadata is applied and the scroll offset reset to zero before showDialog(2), so the dialog
 * opens at the top with this item's fields. showingTrackInfo marks the dialog as shown.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Closes loading dialog 3, applies the loaded metadata and shows info dialog 2.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio145989 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackLoadRunnable(Audio145989 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.result = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
