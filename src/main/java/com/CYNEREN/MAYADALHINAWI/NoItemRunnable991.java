package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * No item to look up: the progress dialog goes and a toast tells it.
 */
final class NoItemRunnable991 implements Runnable {
    final Audio145991 activity;

    NoItemRunnable991(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
