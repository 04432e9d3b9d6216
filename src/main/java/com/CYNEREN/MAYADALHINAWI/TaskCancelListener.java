/*
 * When its dialog is cancelled, cancels any running metadataTask with interruption, clears the
 * task and the pending item, and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio146003 audio;

    TaskCancelListener(Audio146003 param1) {
        audio = param1;
    }

    @Override
    public final void onCancel(DialogInterface param1) {
        if(audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
