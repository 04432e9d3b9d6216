package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible. seeking serves as the
 * blink phase.
 */
final class BlinkRunnable946 implements Runnable {
        final Audio145946 activity;

        BlinkRunnable946(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void run() {
            // Without the view, the phase does not advance.
            if (activity.timeCurrentView != null) {
                if (activity.seeking) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                activity.seeking = !activity.seeking;
            }
        }
    }
