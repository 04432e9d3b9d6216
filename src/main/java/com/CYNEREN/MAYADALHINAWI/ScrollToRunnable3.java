/*
 * When run, scrolls the given scroll view to x 0 and the activity's saved track-info vertical
 * offset.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {

    ScrollToRunnable3(Audio145953 audio, ScrollView scrollview) {
        activity = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio145953 activity;
    final ScrollView scrollView;
}
