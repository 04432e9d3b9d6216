/*
 * Scrolls the given scroll view vertically to the owner's trackInfoScrollY, with the horizontal
 * offset fixed at 0. The field is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/**
 * Runnable to restore the saved scroll position.
 */
final class RemoteScrollToPositionRunnable implements Runnable {

    final Audio145997 owner;
    final ScrollView scrollView;

    RemoteScrollToPositionRunnable(final Audio145997 owner,
            final ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
