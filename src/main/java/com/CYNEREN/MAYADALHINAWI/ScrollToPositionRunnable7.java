/*
 * Scrolls the given ScrollView to the owner's stored trackInfoScrollY, with x fixed at 0; the
 * offset is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
implements Runnable {
    final Audio145910 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Audio145910 audio145910, ScrollView scrollView) {
        this.owner = audio145910;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
