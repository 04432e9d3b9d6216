/*
 * Scrolls the given ScrollView to x 0 and Audio145950's trackInfoScrollY, read when the runnable
 * runs rather than when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {

    ScrollToPositionRunnable8(Audio145950 audio143773, ScrollView scrollView1) {
        audio = audio143773;
        scrollView = scrollView1;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio145950 audio;
    final ScrollView scrollView;
}
