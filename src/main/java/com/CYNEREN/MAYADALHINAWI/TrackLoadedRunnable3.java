/*
 * Applies loaded metadata for the item through access$3200, calls access$4600, and then opens
 * dialog 2. showingTrackInfo is set before showDialog, so it is already true when the dialog is
 * created.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadedRunnable3 implements Runnable {

    final Audio145930 activity;
    final AudioItem item;
    final TrackMetadata callback;

    TrackLoadedRunnable3(Audio145930 audio, AudioItem item, TrackMetadata metadata) {
        activity = audio;
        this.item = item;
        callback = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before metadata is applied and dialog 2 is shown.
        activity.removeDialog(3);
        Audio145930.access$3200(activity, item, callback);
        Audio145930.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
