/*
 * When the dialog it is attached to is cancelled, it clears Audio145954's showingTrackInfo so the
 * dialog no longer counts as shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetLoadingOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio145954 activity;

    ResetLoadingOnCancelListener2(Audio145954 audio145954) {
        this.activity = audio145954;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
