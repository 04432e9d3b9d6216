/*
 * When the dialog is cancelled, calls cancel(true) on the owner's pending task, clears the pending
 * task and item, and removes dialog 3; with no pending task it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DownloadCancelListener
implements DialogInterface.OnCancelListener {
    final Audio145911 owner;

    DownloadCancelListener(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.pendingTask != null) {
            this.owner.pendingTask.cancel(true);
            this.owner.pendingTask = null;
            this.owner.pendingItem = null;
            this.owner.removeDialog(3);
        }
    }
}
