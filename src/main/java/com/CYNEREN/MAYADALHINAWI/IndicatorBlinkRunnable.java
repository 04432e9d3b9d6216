/*
 * Shows or hides Audio145967's indicator view according to blinkVisible on each run, so that
 * repeated runs make the indicator blink.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable {
   final Audio145967 audio;

   IndicatorBlinkRunnable(Audio145967 audio) {
      this.audio = audio;
   }

   public final void run() {
      if(this.audio.indicatorView != null) {
         if(this.audio.blinkVisible) {
            this.audio.indicatorView.setVisibility(View.VISIBLE);
         } else {
            this.audio.indicatorView.setVisibility(View.INVISIBLE);
         }

         // The flag is flipped after it is applied. A run with true shows the view, and the next
         // run hides it.
         this.audio.blinkVisible = !this.audio.blinkVisible;
      }

   }
}
