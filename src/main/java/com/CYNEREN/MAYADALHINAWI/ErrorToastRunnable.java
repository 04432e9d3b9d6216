/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, with Audio145950
 * as the Context.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {

    ErrorToastRunnable(Audio145950 audio143773) {
        audio = audio143773;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio145950 audio;
}
