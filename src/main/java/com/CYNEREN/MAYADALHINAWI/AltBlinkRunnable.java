/*
 * Blinks an Audio146015 screen's current-time view: each run shows it if blinkVisible is true,
 * hides it otherwise, then flips the flag. A null view leaves both unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
    final Audio146015 screen;

    AltBlinkRunnable(Audio146015 screen) {
        this.screen = screen;
    }

    public final void run() {
        if (screen.timeCurrentView != null) {
            if (screen.blinkVisible) {
                screen.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                screen.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            screen.blinkVisible = !screen.blinkVisible ? true : false;
        }
    }
}
