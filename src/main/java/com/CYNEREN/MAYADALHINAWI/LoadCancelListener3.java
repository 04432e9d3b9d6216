/*
 * Cancelling its dialog cancels Audio146014's trackInfoTask, clears it and pendingTrackItem, and
 * removes dialog 3. Without a task nothing happens, not even the dialog removal.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio146014 screen;

    LoadCancelListener3(Audio146014 screen) {
        this.screen = screen;
    }

    public final void onCancel(DialogInterface dialog) {
        if (screen.trackInfoTask != null) {
            screen.trackInfoTask.cancel(true);
            screen.trackInfoTask = null;
            screen.pendingTrackItem = null;
            screen.removeDialog(3);
        }
    }
}
