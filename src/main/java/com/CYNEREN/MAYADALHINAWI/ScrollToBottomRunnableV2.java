/*
 * Scrolls the stored ScrollView to x 0 and trackInfoScrollY of the Audio145920. The offset is read
 * at run time, not when the runnable is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToBottomRunnableV2 implements Runnable {
    final Audio145920 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnableV2(Audio145920 audio145920, ScrollView scrollView) {
        this.activity = audio145920;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
