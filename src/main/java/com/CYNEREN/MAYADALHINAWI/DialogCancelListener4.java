/*
 * Cancelling the dialog it listens to sets Audio146014's showingTrackInfo to false; nothing else
 * changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio146014 screen;

    DialogCancelListener4(Audio146014 screen) {
        this.screen = screen;
    }

    public final void onCancel(DialogInterface dialog) {
        screen.showingTrackInfo = false;
    }
}
