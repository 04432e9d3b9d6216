/*
 * Runnable that scrolls the given view to the activity's saved vertical offset trackInfoScrollY,
 * with the horizontal position at zero.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollRunnable946 implements Runnable {
        final Audio145946 activity;
        final ScrollView view;

        ScrollRunnable946(Audio145946 audio, ScrollView scrollView) {
            this.activity = audio;
            this.view = scrollView;
        }

        @Override
        public final void run() {
            view.scrollTo(0, activity.trackInfoScrollY);
        }
    }
