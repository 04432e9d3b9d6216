/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. The player is
 * used as the toast's Context.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    TrackInfoErrorRunnable7(Audio145912 player) {
        this.player = player;
    }

    // Show error toast
    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
