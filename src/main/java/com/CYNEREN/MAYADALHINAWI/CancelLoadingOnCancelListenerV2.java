/*
 * When the attached dialog is cancelled, cancels the activity's pendingTask with interruption
 * allowed, clears the task and pendingItem, and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadingOnCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio145920 activity;

    CancelLoadingOnCancelListenerV2(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // If pendingTask is already null, nothing happens, and dialog 3 is left for other code to
        // remove.
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            this.activity.pendingTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
