/*
 * Scrolls the given view back to the activity's saved trackInfoScrollY. The value is read at run
 * time, so later changes to it are honoured, and x is always zero.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio145990 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio145990 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
