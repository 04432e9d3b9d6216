/*
 * When its dialog is cancelled, stops the pending Audio145967 task and drops its item and progress
 * dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements android.content.DialogInterface.OnCancelListener {

    final Audio145967 audio;

    CancelTaskCancelListener(Audio145967 audio1) {
        audio = audio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // When no task is pending, nothing is cleared.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            // removeDialog discards the dialog, so a later showDialog(3) builds it anew.
            audio.removeDialog(3);
        }
    }
}
