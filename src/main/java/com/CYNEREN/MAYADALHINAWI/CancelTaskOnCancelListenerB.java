/*
 * Cancels Audio145965's pending info task when a dialog is cancelled. It clears the task and the
 * pending item and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerB
implements DialogInterface.OnCancelListener {
    final Audio145965 activity;

    CancelTaskOnCancelListenerB(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A repeated cancel finds infoTask null and does nothing.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
