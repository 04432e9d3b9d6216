/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class InfoErrorToast implements Runnable {
        final Audio145946 activity;

        InfoErrorToast(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
