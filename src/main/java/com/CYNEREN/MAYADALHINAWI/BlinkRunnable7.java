/*
 * Blinks an Audio146014 screen's current-time view: it is shown when unusedFlag is true and hidden
 * otherwise, after which the flag is inverted. A null view leaves both unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
    final Audio146014 screen;

    BlinkRunnable7(Audio146014 screen) {
        this.screen = screen;
    }

    public final void run() {
        if (screen.timeCurrentView != null) {
            if (screen.unusedFlag) {
                screen.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                screen.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            screen.unusedFlag = !screen.unusedFlag || false;
        }
    }
}
