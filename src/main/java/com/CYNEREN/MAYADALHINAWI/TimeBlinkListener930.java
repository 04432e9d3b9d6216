package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks Audio145930's elapsed-time label while playback is paused.
 */
final class TimeBlinkListener930 implements Runnable {

    final Audio145930 activity;

    TimeBlinkListener930(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // Applies the current flag, then flips it, so successive runs alternate. Without a
            // view the flag stays unchanged.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = !activity.blinkVisible;
            return;
        }
    }
}
