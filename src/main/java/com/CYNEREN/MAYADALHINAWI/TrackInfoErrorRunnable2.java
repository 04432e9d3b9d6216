/*
 * Ends a failed track info load by removing loading dialog 3 and showing a long toast with the
 * unable_to_get_track_info message. The info dialog is not opened and no flags change.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

    final Audio145989 activity;

    TrackInfoErrorRunnable2(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Close the loading dialog
        this.activity.removeDialog(3);

        Toast.makeText(
                this.activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG
        ).show();
    }
}
