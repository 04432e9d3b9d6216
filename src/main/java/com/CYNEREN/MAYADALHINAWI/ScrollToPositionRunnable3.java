/*
 * Scrolls the given scroll view vertically to the owner's scrollY, read at run time, with the
 * horizontal offset fixed at 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Runnable to restore the saved scroll position.
 */
final class ScrollToPositionRunnable3 implements Runnable {

    final Audio145996 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(final Audio145996 owner,
            final ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, owner.scrollY);
    }
}
