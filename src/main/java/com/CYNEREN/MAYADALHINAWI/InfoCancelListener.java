package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancelling Audio145989's track-info dialog clears showingTrackInfo.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio145989 activity;

    InfoCancelListener(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
