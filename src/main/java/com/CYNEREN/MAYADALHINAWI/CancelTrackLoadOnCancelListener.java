package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * With no pendingTask this does nothing, and dialog id 3 is not removed. Otherwise it stops the
 * task, runs the two activity steps and then removes dialog 3.
 */
final class CancelTrackLoadOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio145954 activity;

    CancelTrackLoadOnCancelListener(Audio145954 audio145954) {
        this.activity = audio145954;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.pendingTask != null) {
            // Passing true allows work that is already running to be interrupted. The field itself
            // stays set.
            this.activity.pendingTask.cancel(true);
            Audio145954.access$5300(this.activity);
            Audio145954.access$5000(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
