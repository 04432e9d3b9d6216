package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Runnable for blinking the current time view while playback is paused.
 */
final class IndicatorBlinkListener implements Runnable {

    final Audio145996 owner;
    private boolean visible;

    IndicatorBlinkListener(final Audio145996 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each run shows or hides the view and flips the phase for the next run.
        if (owner.timeCurrent != null) {
            owner.timeCurrent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
