/*
 * On cancelling the loading dialog, cancels the owner's info task with interruption, drops it,
 * clears the pending item and removes dialog 3. If no task is set, nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancel listener for the track info loading dialog.
 */
final class RemoteCancelLoadListener implements DialogInterface.OnCancelListener {

    final Audio145997 owner;

    RemoteCancelLoadListener(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);

            owner.infoTask = null;
            owner.pendingItem = null;
            owner.removeDialog(3);
        }
    }
}
