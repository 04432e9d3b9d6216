package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls Audio145908's track-info dialog back to its saved offset once it is laid out.
 */
final class RestoreScrollRunnable implements Runnable {

    final ScrollView scrollView;
    final Audio145908 activity;

    RestoreScrollRunnable(Audio145908 audio, ScrollView sv) {
        activity = audio;
        scrollView = sv;
    }

    @Override
    public final void run() {
        // scrollY is read when this runs, not when it is posted; x always stays 0.
        scrollView.scrollTo(0, activity.scrollY);
    }
}
