/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text; removeDialog
 * drops the dialog, so a later showDialog(3) builds it again.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable10 implements Runnable {

    final Audio145930 activity;

    TrackInfoErrorRunnable10(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
