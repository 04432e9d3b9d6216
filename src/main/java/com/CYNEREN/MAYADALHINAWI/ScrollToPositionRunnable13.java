/*
 * Scrolls the given ScrollView to trackInfoScrollY of Audio145969, reading the value when it runs
 * rather than when it is created.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable13 implements Runnable {
   final Audio145969 activity;
   final ScrollView scroller;
   
   ScrollToPositionRunnable13(Audio145969 activity, ScrollView scroller) {
      this.activity = activity;
      this.scroller = scroller;
   }

   @Override
   public final void run() {
      this.scroller.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
