package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Cancel listener to reset the showing track info flag.
 */
final class RemoteCancelResetListener implements DialogInterface.OnCancelListener {

    final Audio145997 owner;

    RemoteCancelResetListener(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling does not reach the click listener, so the flag is cleared here too.
        owner.showingTrackInfo = false;
    }
}
