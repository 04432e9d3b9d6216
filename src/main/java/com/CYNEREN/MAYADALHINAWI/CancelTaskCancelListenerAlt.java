/*
 * When its dialog is cancelled, stops the pending Audio145968 task and drops its item and progress
 * dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskCancelListenerAlt implements android.content.DialogInterface.OnCancelListener {

    final Audio145968 audio;

    CancelTaskCancelListenerAlt(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // If no task is pending, nothing at all is cleared.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            // removeDialog discards the dialog, so the next showDialog(3) builds a new one.
            audio.removeDialog(3);
        }
    }
}
