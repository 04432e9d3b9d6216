package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to 0.
 */
final class ScrollRunnable implements Runnable {

    final Audio145912 player;                    // Parent audio player
    final ScrollView scrollView;                 // ScrollView to restore

    // Store references
    ScrollRunnable(Audio145912 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    // Restore scroll position
    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
