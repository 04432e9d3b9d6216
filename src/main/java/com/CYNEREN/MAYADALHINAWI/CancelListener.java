package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Notes that Audio145930's track-info dialog was cancelled.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    final Audio145930 activity;

    CancelListener(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears showingTrackInfo, the same as a button click.
        activity.showingTrackInfo = false;
    }
}
