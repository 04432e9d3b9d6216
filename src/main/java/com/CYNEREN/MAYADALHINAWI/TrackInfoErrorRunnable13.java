/*
 * Reports a failed track-info load: removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable13 implements Runnable {

    TrackInfoErrorRunnable13(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio145953 activity;
}
