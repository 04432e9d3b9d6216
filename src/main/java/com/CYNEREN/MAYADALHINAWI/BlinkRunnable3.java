/*
 * Alternates the current time view between visible and invisible, one step per run, using the
 * owner's skipIntro field as the blink phase. It does not reschedule itself, so the caller must
 * post it again for each blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Runnable for blinking the current time view.
 */
final class BlinkRunnable3 implements Runnable {

    final Audio145997 owner;

    BlinkRunnable3(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.currentTimeView != null) {
            if (owner.skipIntro) {
                // Display
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // Hide
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Update blink state
            owner.skipIntro = !owner.skipIntro;
        }
    }
}
