/*
 * Each run switches the activity's current-time view between visible and invisible, then flips
 * blinkVisible so the next run does the opposite; while timeCurrentView is null nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable13 implements Runnable {

    final Audio145930 activity;

    BlinkRunnable13(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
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
