package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The OK button of Audio146015's track info dialog.
 */
final class TrackInfoOkListener015 implements DialogInterface.OnClickListener {
    final Audio146015 screen;

    TrackInfoOkListener015(Audio146015 screen) {
        this.screen = screen;
    }

    /**
     * The dialog is no longer showing.
     */
    public final void onClick(DialogInterface dialog, int which) {
        screen.showingTrackInfo = false;
    }
}
