/*
 * When the loading dialog is cancelled, cancels the owner's running task with interruption, clears
 * the task and pending item, and removes dialog 3. With no current task it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LoadCancelListener7 implements DialogInterface.OnCancelListener {
    final Audio145972 owner;

    LoadCancelListener7(Audio145972 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.currentTask != null) {
            this.owner.currentTask.cancel(true);
            Audio145972.clearCurrentTask(this.owner);
            Audio145972.clearPendingItem(this.owner);
            this.owner.removeDialog(3);
        }

    }
}
