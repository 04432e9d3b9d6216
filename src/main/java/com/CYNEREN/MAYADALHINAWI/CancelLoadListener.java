/*
 * When the loading dialog is cancelled, cancels the owner's running track info task with
 * interruption, clears the task and the pending item, and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancel listener for the track info loading dialog.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {

    final Audio145996 owner;

    CancelLoadListener(final Audio145996 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // If no task is set, cancelling the dialog does nothing here.
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);

            Audio145996.clearTrackInfoTask(owner);
            Audio145996.clearPendingTrackItem(owner);
            owner.removeDialog(3);
        }
    }
}
