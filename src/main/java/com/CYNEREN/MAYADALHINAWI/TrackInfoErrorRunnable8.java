/*
 * Closes dialog 3 on the Audio145918 and shows a long toast with the unable_to_get_track_info
 * string; no track fields are reset.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
    final Audio145918 activity;

    TrackInfoErrorRunnable8(Audio145918 audio145918) {
        this.activity = audio145918;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
