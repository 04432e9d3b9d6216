package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadedRunnable3 implements Runnable {

    final Audio145933 activity;
    final AudioItem item;
    final TrackMetadata callback;

    TrackLoadedRunnable3(Audio145933 audio, AudioItem item, TrackMetadata metadata) {
        activity = audio;
        this.item = item;
        callback = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before metadata is applied and dialog 2 is shown. The cache download
        // for the item starts last.
        activity.removeDialog(3);
        Audio145933.applyTrackMetadata(activity, item, callback);
        Audio145933.refreshTrackDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio145933.startCacheDownload(activity, item.getId());
    }
}
