package com.CYNEREN.MAYADALHINAWI;

/**
 * Closes loading dialog 3, applies the loaded metadata, shows info dialog 2, then registers the
 * item's file name with the cache.
 */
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
        Audio145991.applyLoadedTrack(activity, item, result);
        Audio145991.refreshInfoPanel(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio145991.registerCacheItem(activity, item.getFileName());
    }
}
