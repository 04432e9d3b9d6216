/*
 * When the dialog is cancelled, calls cancel(true) on the owner's metadata task, clears that task
 * and the track-info item, and removes dialog 3; with no task running it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TaskCancelListener2
implements DialogInterface.OnCancelListener {
    final Audio145910 owner;

    TaskCancelListener2(Audio145910 audio145910) {
        this.owner = audio145910;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.metadataTask != null) {
            this.owner.metadataTask.cancel(true);
            this.owner.metadataTask = null;
            this.owner.trackInfoItem = null;
            this.owner.removeDialog(3);
        }
    }
}
