package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancelling Audio146015's track info dialog.
 */
final class TrackInfoCancelListener015 implements DialogInterface.OnCancelListener {
    final Audio146015 screen;

    TrackInfoCancelListener015(Audio146015 screen) {
        this.screen = screen;
    }

    /**
     * The dialog is no longer showing.
     */
    public final void onCancel(DialogInterface dialog) {
        screen.showingTrackInfo = false;
    }
}
