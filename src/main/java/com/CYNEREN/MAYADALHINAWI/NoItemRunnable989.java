package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Closes Audio145989's wait dialog and tells that there was no item to show track info for.
 */
final class NoItemRunnable989 implements Runnable {
    final Audio145989 activity;

    NoItemRunnable989(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
