/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Audio146003 audio;

    TrackInfoErrorToast2(Audio146003 param1) {
        audio = param1;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
