package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {

    final Audio145908 activity;

    CancelTaskListener5(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Interrupts the running task, then clears it and the pending item and removes dialog 3.
        // Nothing happens when no task exists.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
