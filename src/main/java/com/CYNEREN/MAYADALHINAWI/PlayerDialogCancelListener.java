/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio146004 audio;

    PlayerDialogCancelListener(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void onCancel(DialogInterface param1) {
        audio.showingTrackInfo = false;
    }
}
