/*
 * Clears trackInfoShowing when a button of the attached dialog is clicked; which button it was is
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogDismissListener3 implements DialogInterface.OnClickListener {
    final Audio146003 audio;

    DialogDismissListener3(Audio146003 param1) {
        audio = param1;
    }

    @Override
    public final void onClick(DialogInterface param1, int param2) {
        audio.trackInfoShowing = false;
    }
}
