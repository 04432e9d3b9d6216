package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Tells that Audio145908 found no item to show track info for.
 */
final class NoTrackInfoRunnable908 implements Runnable {

    final Audio145908 activity;

    NoTrackInfoRunnable908(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first. A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
