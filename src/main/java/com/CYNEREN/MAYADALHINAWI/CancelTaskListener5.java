package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {

    final Audio145930 activity;

    CancelTaskListener5(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Interrupts the running task, then clears it and the pending item and removes dialog 3.
        // Nothing happens when no task exists.
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            Audio145930.access$5300(activity);
            Audio145930.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
