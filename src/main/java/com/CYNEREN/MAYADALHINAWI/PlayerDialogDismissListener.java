/*
 * Clears showingTrackInfo when a button of the attached dialog is clicked; which button it was is
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerDialogDismissListener implements DialogInterface.OnClickListener {
    final Audio146004 audio;

    PlayerDialogDismissListener(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void onClick(DialogInterface param1, int param2) {
        audio.showingTrackInfo = false;
    }
}
