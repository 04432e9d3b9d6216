/*
 * When the attached dialog is cancelled, stops the activity's pending metadataTask with
 * interruption allowed, drops the task and trackInfoItem, and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio145918 activity;

    CancelLoadingOnCancelListener(Audio145918 audio145918) {
        this.activity = audio145918;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task pending, the cancel does nothing, and dialog 3 is not removed here.
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.metadataTask = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
