package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer showing.
 */
final class TrackInfoOkListener980 implements DialogInterface.OnClickListener {
    final Audio145980 owner;

    TrackInfoOkListener980(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.trackInfoShowing = false;
    }
}
