/*
 * Opens dialog 2 on Audio146014 for one loaded AudioItem: applyTrackMetadata takes the item and
 * result, and trackInfoScrollY resets to 0, the offset ScrollToRunnable scrolls to.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadRunnable4 implements Runnable {
    final Audio146014 activity;
    final AudioItem item;
    final TrackMetadata loadResult;

    TrackLoadRunnable4(Audio146014 activity, AudioItem item, TrackMetadata loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    /**
     * Dialog 3 is removed before dialog 2 opens, and showingTrackInfo is set in between.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.applyTrackMetadata(item, loadResult);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
