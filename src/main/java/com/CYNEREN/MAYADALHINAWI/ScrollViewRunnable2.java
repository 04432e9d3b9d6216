/*
 * Scrolls the captured ScrollView to the activity's trackInfoScrollY at x 0, reading the offset at
 * run time rather than at construction.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollViewRunnable2 implements Runnable {
     final ScrollView ScrollViewRunnable145936;
     final Audio145936 activity;

    ScrollViewRunnable2(Audio145936 audio145936, ScrollView scrollview)

    {

        this.activity = audio145936;

        ScrollViewRunnable145936 = scrollview;

    }

         @Override
         public void run()
    {
        ScrollViewRunnable145936.scrollTo(0, activity.trackInfoScrollY);
    }

}
