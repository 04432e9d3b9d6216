/*
 * Performs one blink step: the current handlerEnabled value picks the visibility and is then
 * negated, so runs alternate. If timeCurrentView is null, neither the view nor the flag changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

// Toggles the visibility of the time view on each run.
final class SecondaryBlinkRunnable implements Runnable {
    final Audio145991 activity;

    SecondaryBlinkRunnable(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.handlerEnabled) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.handlerEnabled = !activity.handlerEnabled;
        }
    }
}
