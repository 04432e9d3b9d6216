/*
 * Clears showingTrackInfo when a dialog button is clicked, undoing the flag the track-info
 * runnables set before showDialog(2).
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetPlayingOnClickListener
implements DialogInterface.OnClickListener {
    final Audio145911 owner;

    ResetPlayingOnClickListener(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.showingTrackInfo = false;
    }
}
