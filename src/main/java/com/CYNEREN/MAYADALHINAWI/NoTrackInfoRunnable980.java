package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * No item to look up: the progress dialog goes and a toast tells it.
 */
final class NoTrackInfoRunnable980 implements Runnable {
    final Audio145980 owner;

    NoTrackInfoRunnable980(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
