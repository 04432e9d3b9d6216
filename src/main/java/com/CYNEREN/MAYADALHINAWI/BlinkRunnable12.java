/*
 * Blinks the activity's timeCurrent view: each run flips it between shown and hidden, using
 * debugLogging as the phase flag. While timeCurrent is null, a run does nothing and the flag keeps
 * its value.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
    final Audio145920 activity;

    BlinkRunnable12(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrent != null) {
            int i;
            View timeView = this.activity.timeCurrent;
            // Each run toggles timeCurrent between VISIBLE and INVISIBLE; debugLogging
            // holds the current phase.
            if (this.activity.debugLogging) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden phase keeps the view's
                // layout space and nearby views do not shift.
                i = 0;
            } else {
                i = 4;
            }
            timeView.setVisibility(i);
            this.activity.debugLogging = !this.activity.debugLogging;
        }
    }
}
