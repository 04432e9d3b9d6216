/*
 * Each run shows timeCurrentView if shouldRestore is true and hides it otherwise, then inverts the
 * flag, so repeated runs make the time blink. For example, true shows the view and leaves false,
 * and the next run hides it. With no view, the flag stays as it is.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class SecondVisibilityToggler implements Runnable {
    final Audio146003 player;

    SecondVisibilityToggler(Audio146003 audio) {
        this.player = audio;
    }

    @Override
    public void run() {
        if (player.timeCurrentView != null) {
            if (player.shouldRestore) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.shouldRestore = !player.shouldRestore;
        }
    }
}
