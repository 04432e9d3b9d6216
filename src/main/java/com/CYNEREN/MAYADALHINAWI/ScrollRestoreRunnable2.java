/*
 * Scrolls the view to x 0 and Audio146000's trackInfoScrollY. That offset is read at run time, not
 * when the runnable is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollRestoreRunnable2 implements Runnable {
   final Audio146000 audio;
   final ScrollView scrollView;

   ScrollRestoreRunnable2(Audio146000 activity, ScrollView scrollView) {
      this.audio = activity;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
