package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio145989 activity;

    CancelLoadCancelListener(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no info task is set; otherwise cancels it, drops it and the item it was
        // fetching for, and removes dialog 3.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
