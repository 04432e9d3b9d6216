/*
 * Scrolls the given ScrollView to x 0 and the trackInfoScrollY of Audio145968. The offset is read
 * at run time, not at construction.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2 implements Runnable {

    final Audio145968 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnableAlt2(Audio145968 audio1, ScrollView scrollview) {
        audio = audio1;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
