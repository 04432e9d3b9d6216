/*
 * Switches from loading dialog 3 to info dialog 2. The metadata is applied through setTrackInfo,
 * the scroll offset is reset to the top, and showingTrackInfo is set before the dialog is shown.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SecondaryTrackLoadRunnable implements Runnable {
    final Audio145991 activity;
    final AudioItem item;
    final TrackMetadata result;

    SecondaryTrackLoadRunnable(Audio145991 activity, AudioItem item, TrackMetadata metadata) {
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
