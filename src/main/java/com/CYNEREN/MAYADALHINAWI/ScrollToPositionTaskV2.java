/*
 * Scrolls the given view to Audio145915's trackInfoScrollY. The offset is read at run time, so a
 * change made after posting still applies.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionTaskV2 implements Runnable {
    final Audio145915 audio;
    final ScrollView scrollView;

    ScrollToPositionTaskV2(Audio145915 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
