/*
 * Toggles timeCurrentView of Audio145972 on each run: it shows or hides the view according to
 * trackInfoEnabled, then flips that flag, so successive runs alternate between visible and
 * invisible.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
   final Audio145972 activity;
   
   BlinkRunnableAlt3(Audio145972 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // With a null view, the flag is left as it is, so the next run starts from the same state.
      if(this.activity.timeCurrentView != null) {
         if(this.activity.trackInfoEnabled) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         if(!this.activity.trackInfoEnabled) {
            this.activity.trackInfoEnabled = true;
         } else {
            this.activity.trackInfoEnabled = false;
         }
      }
   }
}
