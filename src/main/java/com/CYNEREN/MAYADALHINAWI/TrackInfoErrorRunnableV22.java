/*
 * Removes dialog 3 from the Audio145920 and shows the unable_to_get_track_info message as a long
 * toast; no fields are touched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnableV22 implements Runnable {
    final Audio145920 activity;

    TrackInfoErrorRunnableV22(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
