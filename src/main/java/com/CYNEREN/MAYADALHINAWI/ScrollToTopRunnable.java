/*
 * When run, scrolls the given ScrollView to the vertical offset held in trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {
    final Audio146003 audio;
    final ScrollView view;

    ScrollToTopRunnable(Audio146003 param1, ScrollView param2) {
        audio = param1;
        view = param2;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
