/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * run executes, so a later change to the offset is honoured.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Audio145918 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio145918 audio145918, ScrollView scrollView) {
        this.activity = audio145918;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
