package com.CYNEREN.MAYADALHINAWI;

/**
 * Closes loading dialog 3, applies the loaded metadata, shows info dialog 2, then registers the
 * item's file name with the cache.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio145990 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackLoadRunnable(Audio145990 activity, AudioItem item, TrackMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.result = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio145990.applyLoadedTrack(activity, item, result);
        Audio145990.refreshInfoPanel(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio145990.registerCacheItem(activity, item.getFileName());
    }
}
