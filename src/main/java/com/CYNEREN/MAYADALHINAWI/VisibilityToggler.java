/*
 * Each run shows timeCurrent when dirty is true and hides it otherwise, then inverts dirty, so
 * repeated runs blink the time text. Without a view, dirty is left unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class VisibilityToggler implements Runnable {
    final Audio146001 player;

    VisibilityToggler(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void run() {
        if (player.timeCurrent != null) {
            if (player.dirty) {
                player.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrent.setVisibility(View.INVISIBLE);
            }
            player.dirty = !player.dirty;
        }
    }
}
