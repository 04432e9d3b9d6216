package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The track info dialog cancelled: the dialog is no longer showing.
 */
final class TrackInfoDialogCancelListener980 implements DialogInterface.OnCancelListener {
    final Audio145980 owner;

    TrackInfoDialogCancelListener980(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.trackInfoShowing = false;
    }
}
