/*
 * Moves the given ScrollView to Audio145955's trackInfoScrollY with x at 0, reading the offset at
 * run time rather than at construction.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToTopRunnable3 implements Runnable {
    final Audio145955 activity;
    final ScrollView scrollView;

    ScrollToTopRunnable3(Audio145955 audio145955, ScrollView scrollView) {
        this.activity = audio145955;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
