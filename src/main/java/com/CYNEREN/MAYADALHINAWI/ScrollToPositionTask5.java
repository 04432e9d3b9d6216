/*
 * Runnable that scrolls the given ScrollView vertically to the activity's saved trackInfoScrollY,
 * which the track-info callbacks reset to 0 for each new item.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionTask5
implements Runnable {
    final Audio145957 activity;
    final ScrollView scrollView;

    ScrollToPositionTask5(Audio145957 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
