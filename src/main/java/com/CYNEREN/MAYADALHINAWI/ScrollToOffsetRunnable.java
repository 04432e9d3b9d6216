/*
 * Scrolls the given ScrollView vertically to Audio145966's trackInfoScrollY. The offset is read
 * when the runnable runs, not when it is built.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
   final Audio145966 audio;
   final ScrollView view;

   ScrollToOffsetRunnable(Audio145966 audio, ScrollView view) {
      this.audio = audio;
      this.view = view;
   }

   public final void run() {
      this.view.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
