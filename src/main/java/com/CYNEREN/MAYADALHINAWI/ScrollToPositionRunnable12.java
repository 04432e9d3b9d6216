/*
 * Scrolls the given ScrollView to x 0 and the trackInfoScrollY offset of Audio145967. The offset
 * is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {

    final Audio145967 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnable12(Audio145967 audio1, ScrollView scrollview) {
        audio = audio1;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
