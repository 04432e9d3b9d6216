package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Dialog click listener used to clear the showing track info flag.
 */
final class RemoteDialogDismissListener implements DialogInterface.OnClickListener {

    final Audio145997 owner;

    RemoteDialogDismissListener(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Every button clears the flag; the id argument is never checked.
        owner.showingTrackInfo = false;
    }
}
