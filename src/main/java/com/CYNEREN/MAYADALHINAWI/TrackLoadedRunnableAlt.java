/*
 * Applies loaded metadata through setTrackInfo and resets trackInfoScrollY to 0, then opens dialog
 * 2. showingTrackInfo is set before showDialog, so it is already true when the dialog is created.
 */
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
        // Dialog 3 is removed before metadata is applied and dialog 2 is shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, callback);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
