/*
 * When run, scrolls the given ScrollView to the vertical offset stored in trackInfoScrollY, with
 * the horizontal offset at 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class PlayerScrollToTopRunnable implements Runnable {
    final Audio146004 audio;
    final ScrollView scrollView;

    PlayerScrollToTopRunnable(Audio146004 param1, ScrollView param2) {
        audio = param1;
        scrollView = param2;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
