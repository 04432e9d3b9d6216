package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Stops Audio145908's track-info lookup when its progress dialog is cancelled.
 */
final class TrackInfoProgressCancelListener908 implements DialogInterface.OnCancelListener {

    final Audio145908 activity;

    TrackInfoProgressCancelListener908(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Interrupts the running task, then clears it and the pending item and removes dialog 3.
        // Nothing happens when no task exists.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
