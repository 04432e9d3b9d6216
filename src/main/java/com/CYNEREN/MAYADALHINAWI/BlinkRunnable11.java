/*
 * Runnable that flips Audio145915's current-time label between visible and invisible on each run,
 * using the activity's initialized field as the state that is flipped.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable11 implements Runnable {
    final Audio145915 audio;

    BlinkRunnable11(Audio145915 audio) {
        this.audio = audio;
    }

    // Alternates the visibility of the current-time label on each run.
    @Override
    public final void run() {
        boolean z = false;
        // With no label, nothing changes, not even the flag.
        if (this.audio.timeCurrent != null) {
            if (this.audio.initialized) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            if (!this.audio.initialized) {
                z = true;
            }
            this.audio.initialized = z;
        }
    }
}
