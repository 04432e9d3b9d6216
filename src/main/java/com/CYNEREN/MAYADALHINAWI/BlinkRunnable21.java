/*
 * Each run toggles the current-time view, using isSeeking as the blink phase. When the flag is
 * true the view is shown and the flag cleared; otherwise the view is hidden and the flag set. With
 * no time view nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable21 implements Runnable {
    final Audio145980 owner;

    BlinkRunnable21(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        if (this.owner.currentTimeView != null) {
            if (this.owner.isSeeking) {
                this.owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            Audio145980 audio;
            if (!this.owner.isSeeking) {
                audio = this.owner;
                audio.isSeeking = true;
            } else {
                audio = this.owner;
                audio.isSeeking = false;
            }
        }

    }
}
