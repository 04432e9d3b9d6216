/*
 * For Audio145955, dismisses dialog id 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackErrorToastRunnable implements Runnable {
    final Audio145955 activity;

    TrackErrorToastRunnable(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
