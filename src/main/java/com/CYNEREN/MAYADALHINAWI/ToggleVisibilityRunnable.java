/*
 * Each run flips Audio145955's timeCurrentView between visible and invisible. stateLogging is the
 * phase (true means show next), and it is inverted afterwards, so repeated posts make the label
 * blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Audio145955 activity;

    ToggleVisibilityRunnable(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void run() {
        // With no view the flag is not inverted, so the phase holds until a view exists.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.stateLogging) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.stateLogging = !this.activity.stateLogging;
        }
    }
}
