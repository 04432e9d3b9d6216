package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Toggles timeCurrentView once per run and never reposts itself, so the caller must schedule
 * every blink.
 */
final class BlinkRunnable8 implements Runnable {
   final Audio145906 activity;

   BlinkRunnable8(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      boolean nextFlag = false;
      if(this.activity.timeCurrentView != null) {
         if(this.activity.headerFlag) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            // View.INVISIBLE keeps the view's space so the layout does not shift.
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         if(!this.activity.headerFlag) {
            nextFlag = true;
         }

         this.activity.headerFlag = nextFlag;
      }

   }
}
