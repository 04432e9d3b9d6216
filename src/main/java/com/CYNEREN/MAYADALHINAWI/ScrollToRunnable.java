/*
 * Scrolls a ScrollView to x 0 and Audio146014's trackInfoScrollY, which is read when the runnable
 * runs rather than when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Audio146014 activity;
    final ScrollView scrollView;

    ScrollToRunnable(Audio146014 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
