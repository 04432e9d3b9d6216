/*
 * Runnable that scrolls Audio146007's track info ScrollView to the saved trackInfoScrollY, read
 * when it runs; the horizontal offset stays 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable007 implements Runnable {
  final Audio146007 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnable007(Audio146007 activity, ScrollView scrollView) {
    super();
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run() {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
