/*
 * Scrolls the view to x 0 and Audio145999's trackInfoScrollY. That offset is read when the
 * runnable runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
   final Audio145999 activity;
   final ScrollView scrollView;

   ScrollRestoreRunnable(Audio145999 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
