package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * With no pendingTask this does nothing, and dialog id 3 is not removed. Otherwise it stops the
 * task, clears it and the pending item, and then removes dialog 3.
 */
final class CancelTrackLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio145954 activity;

    CancelTrackLoadOnCancelListener(Audio145954 audio145954) {
        this.activity = audio145954;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.pendingTask != null) {
            // Passing true allows work that is already running to be interrupted.
            this.activity.pendingTask.cancel(true);
            Audio145954.clearPendingTask(this.activity);
            Audio145954.clearPendingItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
