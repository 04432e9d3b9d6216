/*
 * Reports a failed track-info fetch with a long toast; unlike the other track-info runnables, it
 * leaves pendingItem and pendingTask as they are.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class ToastErrorRunnable
implements Runnable {
    final Audio145911 owner;

    ToastErrorRunnable(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Removes dialog 3 first.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
