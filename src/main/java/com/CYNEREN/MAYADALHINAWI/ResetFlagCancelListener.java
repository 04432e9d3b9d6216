/*
 * Cancelling the attached dialog clears showingTrackInfo, the flag set just before info dialog 2
 * is shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio145989 activity;

    ResetFlagCancelListener(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
