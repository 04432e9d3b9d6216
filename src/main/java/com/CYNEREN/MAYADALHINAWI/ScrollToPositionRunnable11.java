/*
 * Scrolls the given ScrollView vertically to Audio145965's trackInfoScrollY, reading the offset
 * when the runnable runs so that later changes apply.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable {
   final Audio145965 audio;
   final ScrollView view;

   ScrollToPositionRunnable11(Audio145965 audio, ScrollView view) {
      this.audio = audio;
      this.view = view;
   }

   public final void run() {
      view.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
