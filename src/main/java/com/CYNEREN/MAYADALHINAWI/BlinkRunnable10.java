/*
 * Each run toggles the Audio145912 current-time view between shown and hidden, with blinkVisible
 * as the phase, so repeated posting makes the time blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable10 implements Runnable {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    BlinkRunnable10(Audio145912 player) {
        this.player = player;
    }

    // Toggle blink
    @Override
    public void run() {
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after use, so the next run applies the other state. A null view
            // leaves the flag untouched.
            player.blinkVisible = !player.blinkVisible;
        }
    }
}
