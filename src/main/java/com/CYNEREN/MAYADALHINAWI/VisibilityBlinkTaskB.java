/*
 * Each run toggles Audio145965's current-time view between visible and invisible. It uses
 * reloadOnResume as the phase and inverts it afterwards. When there is no view, nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class VisibilityBlinkTaskB
implements Runnable {
    final Audio145965 activity;

    VisibilityBlinkTaskB(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean shown = false;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.reloadOnResume) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            shown = this.activity.reloadOnResume;
            // XOR with true inverts the flag. For example, true shows the view and stores false,
            // so the next run hides it.
            this.activity.reloadOnResume = shown ^ true;
        }
    }
}
