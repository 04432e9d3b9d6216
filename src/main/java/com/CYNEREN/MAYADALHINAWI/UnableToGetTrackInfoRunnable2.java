/*
 * Closes progress dialog 3 on Audio145967 and shows the unable_to_get_track_info message as a long
 * toast.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable {

    final Audio145967 audio;

    UnableToGetTrackInfoRunnable2(Audio145967 audio1) {
        audio = audio1;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
