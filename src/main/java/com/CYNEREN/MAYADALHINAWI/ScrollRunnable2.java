/*
 * Scrolls the view to the activity's scrollY when run; the value is read at run time, not at
 * construction.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    final ScrollView scrollView;
    final Audio145930 activity;

    ScrollRunnable2(Audio145930 audio, ScrollView sv) {
        activity = audio;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollY);
    }
}
