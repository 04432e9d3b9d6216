/*
 * Removes dialog 3 from Audio146014 and shows the unable_to_get_track_info message as a long Toast
 * on that screen.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio146014 screen;

    TrackInfoErrorRunnable6(Audio146014 screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.removeDialog(3);
        Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
