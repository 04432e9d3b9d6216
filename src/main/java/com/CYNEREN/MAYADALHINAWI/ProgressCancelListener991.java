package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The "getting track info" dialog cancelled: the running lookup is cancelled and forgotten.
 */
final class ProgressCancelListener991 implements DialogInterface.OnCancelListener {
    final Audio145991 activity;

    ProgressCancelListener991(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
