/*
 * Clears showingTrackInfo on the owning Audio145918 whenever the dialog this listener is attached
 * to is cancelled, for example by the back key.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class BusyResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio145918 activity;

    BusyResetOnCancelListener(Audio145918 audio145918) {
        this.activity = audio145918;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
