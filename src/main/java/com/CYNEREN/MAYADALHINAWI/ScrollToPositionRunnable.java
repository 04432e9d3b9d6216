/*
 * Restores the saved vertical scroll of the track info view. The offset is read from
 * trackInfoScrollY when the runnable runs, not when it is built, and x stays at zero.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio145989 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio145989 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
