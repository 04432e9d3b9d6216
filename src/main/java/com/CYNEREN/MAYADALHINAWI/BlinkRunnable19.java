/*
 * Shows or hides Audio145966's current-time view according to blinkVisible on each run, so that
 * repeated runs make the view blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable19 implements Runnable {
   final Audio145966 audio;

   BlinkRunnable19(Audio145966 audio) {
      this.audio = audio;
   }

   public final void run() {
      if(this.audio.currentTimeView != null) {
         if(this.audio.blinkVisible) {
            this.audio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.audio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // The flag is flipped after it is applied. A run with true shows the view, and the next
         // run hides it.
         this.audio.blinkVisible = !this.audio.blinkVisible;
      }

   }
}
