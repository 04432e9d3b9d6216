/*
 * Scrolls the given ScrollView to the owner's trackInfoScrollY, read at run time rather than at
 * construction, with no horizontal offset.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
    final Audio145972 owner;

    ScrollRunnable4(Audio145972 audio, ScrollView view) {
        this.owner = audio;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }

    final ScrollView scrollView;
}
