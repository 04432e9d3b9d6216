/*
 * Handles a failed track info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message in the owner activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Error fallback runnable for track info retrieval failure.
 */
final class RemoteTrackInfoErrorRunnable implements Runnable {

    final Audio145997 owner;

    RemoteTrackInfoErrorRunnable(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
