/*
 * Cancels the activity's pending track-info task when a dialog is cancelled. It clears the task
 * and the pending item and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio145957 activity;

    CancelTaskOnCancelListener(Audio145957 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // A repeated cancel finds no task and does nothing.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.gettingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
