/*
 * Blinks the current-time view: each run shows it if the ready flag is true, hides it otherwise,
 * then flips the flag. Without that view nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable000 implements Runnable {
   final Audio146000 audio;

   BlinkRunnable000(Audio146000 activity) {
      this.audio = activity;
   }

   public final void run() {
      if(this.audio.timeCurrent != null) {
         if(this.audio.ready) {
            this.audio.timeCurrent.setVisibility(View.VISIBLE);
         } else {
            this.audio.timeCurrent.setVisibility(View.INVISIBLE);
         }

         this.audio.ready = !this.audio.ready;
      }

   }
}
