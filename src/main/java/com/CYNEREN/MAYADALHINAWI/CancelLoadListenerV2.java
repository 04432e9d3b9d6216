/*
 * When the dialog is cancelled, it cancels Audio145915's running asyncTask, clears the task and
 * the pending item, and removes dialog 3. If no task is set, it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadListenerV2 implements DialogInterface.OnCancelListener {
    final Audio145915 audio;

    CancelLoadListenerV2(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.asyncTask != null) {
            this.audio.asyncTask.cancel(true);
            this.audio.asyncTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
