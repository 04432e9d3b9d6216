/*
 * Scrolls the given ScrollView to Audio145954's trackInfoScrollY with x fixed at 0. The offset is
 * read when run executes, not when the runnable is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10 implements Runnable {
    final Audio145954 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable10(Audio145954 audio145954, ScrollView scrollView) {
        this.activity = audio145954;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
