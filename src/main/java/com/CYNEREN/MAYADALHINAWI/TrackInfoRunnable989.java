package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145989's track-info dialog filled from an item and the metadata found for it.
 */
final class TrackInfoRunnable989 implements Runnable {
    final Audio145989 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoRunnable989(Audio145989 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the metadata is applied and dialog 2 is shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
