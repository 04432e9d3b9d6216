package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Each run toggles the current-time view between visible and invisible. cacheMenuEnabled serves as
 * the blink phase.
 */
final class BlinkRunnable implements Runnable {
        final Audio145946 activity;

        BlinkRunnable(Audio145946 audio) {
            this.activity = audio;
        }

        @Override
        public final void run() {
            // Without the view, the phase does not advance.
            if (activity.timeCurrentView != null) {
                if (activity.cacheMenuEnabled) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                activity.cacheMenuEnabled = !activity.cacheMenuEnabled;
            }
        }
    }
