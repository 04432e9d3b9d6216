package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved vertical offset.
 */
final class ScrollToBottom implements Runnable {
    final Audio146006 activity;
    final ScrollView scrollView;

    ScrollToBottom(Audio146006 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
