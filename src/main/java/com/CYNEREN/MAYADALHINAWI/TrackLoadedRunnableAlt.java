package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadedRunnableAlt implements Runnable {

    final Audio145934 activity;
    final AudioItem item;
    final TrackMetadata callback;

    TrackLoadedRunnableAlt(Audio145934 audio, AudioItem item, TrackMetadata metadata) {
        activity = audio;
        this.item = item;
        callback = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before metadata is applied and dialog 2 is shown. The cache download
        // for the item starts last.
        activity.removeDialog(3);
        Audio145934.applyTrackMetadata(activity, item, callback);
        Audio145934.refreshTrackDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio145934.startCacheDownload(activity, item.getId());
    }
}
