/*
 * Each run toggles the Audio145914 current-time view between shown and hidden, with pendingAction
 * as the phase, so posting it repeatedly makes the time blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class AltBlinkRunnable2 implements Runnable {

    final Audio145914 player;                    // Parent audio player

    // Store reference
    AltBlinkRunnable2(Audio145914 player) {
        this.player = player;
    }

    // Toggle blink
    @Override
    public void run() {
        if (player.currentTimeView != null) {
            if (player.pendingAction) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after use, so the next run applies the other state. A null view
            // leaves the flag untouched.
            player.pendingAction = !player.pendingAction;
        }
    }
}
