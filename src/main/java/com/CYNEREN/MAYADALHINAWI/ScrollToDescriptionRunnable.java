package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Audio146015's track info dialog.
 */
final class ScrollToDescriptionRunnable implements Runnable {
    final Audio146015 screen;
    final ScrollView scrollView;

    ScrollToDescriptionRunnable(Audio146015 screen, ScrollView scrollView) {
        this.screen = screen;
        this.scrollView = scrollView;
    }

    /**
     * Only the vertical offset is restored, read when this runs.
     */
    public final void run() {
        scrollView.scrollTo(0, screen.trackInfoScrollY);
    }
}
