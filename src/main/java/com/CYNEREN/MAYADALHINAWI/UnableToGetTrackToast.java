/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * owner as the context.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class UnableToGetTrackToast implements Runnable {
    final Audio145972 owner;

    UnableToGetTrackToast(Audio145972 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
