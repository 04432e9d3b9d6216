/*
 * Each run toggles the current-time view between visible and invisible. It uses hasPendingUpdate
 * as the phase and flips it afterwards. When there is no time view, nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class VisibilityBlinkTask2 implements Runnable {
    final Audio145957 activity;

    VisibilityBlinkTask2(Audio145957 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean shown = false;
        if (activity.timeCurrentView != null) {
            if (activity.hasPendingUpdate) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            shown = activity.hasPendingUpdate;
            // For example, true shows the view and stores false, so the next run hides it.
            activity.hasPendingUpdate = !shown;
        }
    }
}
