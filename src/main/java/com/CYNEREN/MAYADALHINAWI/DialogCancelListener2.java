/*
 * Clears trackInfoShowing when the dialog this listener is attached to is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio146003 audio;

    DialogCancelListener2(Audio146003 param1) {
        audio = param1;
    }

    @Override
    public final void onCancel(DialogInterface param1) {
        audio.trackInfoShowing = false;
    }
}
