/*
 * Runnable that removes dialog 3 and shows a long toast saying that the track info could not be
 * obtained.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class UnableToGetInfoToast2
implements Runnable {
    final Audio145957 activity;

    UnableToGetInfoToast2(Audio145957 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
