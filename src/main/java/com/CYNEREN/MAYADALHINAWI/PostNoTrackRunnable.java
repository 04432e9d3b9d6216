package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Tells that Audio146015 found no item to show track info for.
 */
final class PostNoTrackRunnable implements Runnable {
    final Audio146015 screen;

    PostNoTrackRunnable(Audio146015 screen) {
        this.screen = screen;
    }

    /**
     * No item to look up: dialog 3 goes and a toast tells it.
     */
    public final void run() {
        screen.removeDialog(3);
        Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
