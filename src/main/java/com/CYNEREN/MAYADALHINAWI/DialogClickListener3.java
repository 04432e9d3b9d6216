/*
 * Any button click on its dialog sets Audio146014's showingTrackInfo to false; which button was
 * pressed is not checked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio146014 screen;

    DialogClickListener3(Audio146014 screen) {
        this.screen = screen;
    }

    public final void onClick(DialogInterface dialog, int which) {
        screen.showingTrackInfo = false;
    }
}
