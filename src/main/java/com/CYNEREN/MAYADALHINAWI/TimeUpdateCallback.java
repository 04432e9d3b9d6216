/*
 * Each run toggles the visibility of Audio145908's elapsed-time label, so repeated runs make it
 * blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks Audio145908's elapsed-time label while playback is paused.
 */
final class TimeUpdateCallback implements Runnable {

    final Audio145908 activity;

    TimeUpdateCallback(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag is read before it is inverted, so the next run applies the opposite state;
            // with no label, even the flag stays unchanged.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = !activity.blinkVisible;
            return;
        }
    }
}
