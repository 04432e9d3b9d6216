package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved vertical offset.
 */
final class ScrollRestorer implements Runnable {
    final Audio145980 owner;
    final ScrollView scrollView;

    ScrollRestorer(Audio145980 audio, ScrollView scrollView) {
        this.owner = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
