/*
 * For Audio145954, closes dialog id 3 and shows a long toast saying track info could not be
 * retrieved.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable14 implements Runnable {
    final Audio145954 activity;

    TrackInfoErrorRunnable14(Audio145954 audio145954) {
        this.activity = audio145954;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
