package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Does nothing unless pendingInfoTask is set. When it is, the task is stopped, the pending task and
 * item are cleared and dialog id 3 is removed.
 */
final class CancelTrackLoadOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio145955 activity;

    CancelTrackLoadOnCancelListener2(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.pendingInfoTask != null) {
            // true allows a running task to be interrupted.
            this.activity.pendingInfoTask.cancel(true);
            Audio145955.clearPendingInfoTask(this.activity);
            Audio145955.clearPendingTrackInfoItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
