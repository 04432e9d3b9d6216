/*
 * Clears player.showingTrackInfo when any button of its dialog is clicked, whatever the value of
 * which.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    DialogClickListener4(Audio145912 player) {
        this.player = player;
    }

    // Clear dialog flag
    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
