package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145908's track-info dialog filled from an item and the metadata found for it.
 */
final class ShowTrackInfoRunnable908 implements Runnable {

    final Audio145908 activity;
    final AudioItem item;
    final TrackMetadata callback;

    ShowTrackInfoRunnable908(Audio145908 audio, AudioItem item, TrackMetadata metadata) {
        activity = audio;
        this.item = item;
        callback = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before metadata is applied and dialog 2 is shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, callback);
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
