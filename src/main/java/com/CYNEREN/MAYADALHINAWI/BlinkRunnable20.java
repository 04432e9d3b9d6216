/*
 * Toggles the current-time view of Audio145969 on each run: it shows or hides the view according
 * to blinkVisible, then flips that flag, so successive runs alternate between visible and
 * invisible.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable20 implements Runnable {
   final Audio145969 activity;
   
   BlinkRunnable20(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With no current-time view, neither the view nor the flag changes.
      if(this.activity.timeCurrent != null) {
         if(this.activity.blinkVisible) {
            this.activity.timeCurrent.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrent.setVisibility(View.INVISIBLE);
         }

         if(!this.activity.blinkVisible) {
            this.activity.blinkVisible = true;
         } else {
            this.activity.blinkVisible = false;
         }
      }
   }
}
