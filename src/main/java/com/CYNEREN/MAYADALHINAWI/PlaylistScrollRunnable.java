/*
 * Restores scrollView's vertical position from infoScrollY with x at 0, reading the field when run
 * rather than when built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class PlaylistScrollRunnable implements Runnable {
   final ScrollView scrollView;
   final Audio145906 activity;

   PlaylistScrollRunnable(Audio145906 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.infoScrollY);
   }
}
