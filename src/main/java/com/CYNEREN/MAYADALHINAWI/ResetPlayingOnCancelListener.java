/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag the track-info runnables
 * set before showDialog(2).
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetPlayingOnCancelListener
implements DialogInterface.OnCancelListener {
    final Audio145911 owner;

    ResetPlayingOnCancelListener(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.showingTrackInfo = false;
    }
}
