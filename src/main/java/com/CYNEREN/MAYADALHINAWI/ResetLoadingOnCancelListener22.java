/*
 * When its dialog is cancelled, it resets Audio145955's showingTrackInfo to false, marking the
 * dialog as no longer shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetLoadingOnCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio145955 activity;

    ResetLoadingOnCancelListener22(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
