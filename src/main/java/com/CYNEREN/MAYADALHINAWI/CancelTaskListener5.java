package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {

    final Audio145933 activity;

    CancelTaskListener5(Audio145933 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Interrupts the running task, then clears fields and loading state and removes dialog 3.
        // Nothing happens when no task exists.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            Audio145933.resetTrackInfoFields(activity);
            Audio145933.clearLoadingState(activity);
            activity.removeDialog(3);
        }
    }
}
