/*
 * When its dialog is cancelled, cancels any running trackInfoTask with interruption, clears the
 * task and the pending item, and removes dialog 3. With no task it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio146004 audio;

    PlayerTaskCancelListener(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void onCancel(DialogInterface param1) {
        if(audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio146004.clearTrackInfoTask(audio);
            Audio146004.clearPendingTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }
}
