/*
 * Runnable that scrolls the given scroll view to the saved offset trackInfoScrollY, which is read
 * when it runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
    final Audio145914 audio;
    final ScrollView scrollView;

    ScrollToPositionTask3(Audio145914 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
