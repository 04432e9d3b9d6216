/*
 * Clears player.showingTrackInfo when the dialog is cancelled rather than closed by a button,
 * which DialogClickListener4 handles.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    DismissCancelListener(Audio145912 player) {
        this.player = player;
    }

    // Clear dialog flag
    @Override
    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
