/*
 * Swaps dialog 3 for dialog 2 on an Audio146015 screen after a track load: showTrackInfo fills the
 * info from the item and result, and the scroll offset resets to 0.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AltTrackLoadRunnable implements Runnable {
    final Audio146015 activity;
    final AudioItem item;
    final TrackMetadata loadResult;

    AltTrackLoadRunnable(Audio146015 activity, AudioItem item, TrackMetadata loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.showTrackInfo(item, loadResult);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
