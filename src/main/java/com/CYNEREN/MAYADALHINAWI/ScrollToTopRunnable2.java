/*
 * Scrolls the given ScrollView to the owner's trackInfoScrollY, with x fixed at 0; the track-info
 * runnables reset that value to 0 before showing the dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToTopRunnable2
implements Runnable {
    final Audio145911 owner;
    final ScrollView scrollView;

    ScrollToTopRunnable2(Audio145911 audio145911, ScrollView scrollView) {
        this.owner = audio145911;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
