/*
 * Resets showingTrackInfo on the owning Audio145920 to false whenever the attached dialog is
 * cancelled, for example by the back key.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class BusyResetOnCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio145920 activity;

    BusyResetOnCancelListenerV2(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
