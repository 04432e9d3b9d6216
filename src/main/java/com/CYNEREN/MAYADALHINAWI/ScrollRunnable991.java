package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved vertical offset.
 */
final class ScrollRunnable991 implements Runnable {
    final Audio145991 activity;
    final ScrollView scrollView;

    ScrollRunnable991(Audio145991 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
