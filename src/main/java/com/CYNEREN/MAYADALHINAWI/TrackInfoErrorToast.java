/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a long toast over the
 * player.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorToast implements java.lang.Runnable {
    final Audio146001 player;

    TrackInfoErrorToast(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
