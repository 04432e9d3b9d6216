/*
 * Performs one blink step: blinkOn picks the visibility to apply and is then negated, so
 * successive runs alternate visible and invisible. With no currentTimeView neither the view nor
 * the flag changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

// Toggles the visibility of the blinking view on each run.
final class BlinkRunnable implements Runnable {
    final Audio145989 activity;

    BlinkRunnable(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkOn) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkOn = !this.activity.blinkOn;
        }
    }
}
