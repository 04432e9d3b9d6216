package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancelling Audio146015's "getting track info" dialog.
 */
final class TrackInfoProgressCancelListener015 implements DialogInterface.OnCancelListener {
    final Audio146015 screen;

    TrackInfoProgressCancelListener015(Audio146015 screen) {
        this.screen = screen;
    }

    /**
     * The running lookup is cancelled and forgotten.
     */
    public final void onCancel(DialogInterface dialog) {
        if (screen.metadataTask != null) {
            screen.metadataTask.cancel(true);
            screen.metadataTask = null;
            screen.gettingTrackInfoItem = null;
            screen.removeDialog(3);
        }
    }
}
