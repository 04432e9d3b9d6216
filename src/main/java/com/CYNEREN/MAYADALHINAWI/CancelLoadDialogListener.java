/*
 * On cancel of the loading dialog, interrupts and drops any running metadata task, clears
 * trackInfoItem and removes dialog 3. With no task set, nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener {
    final Audio145990 activity;

    CancelLoadDialogListener(Audio145990 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.metadataTask != null) {
            activity.metadataTask.cancel(true);
            activity.metadataTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
