package com.CYNEREN.MAYADALHINAWI;

final class BlinkRunnable20 implements Runnable {
   final Audio145969 activity;
   
   BlinkRunnable20(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.timeCurrentView != null) {
         if(this.activity.blinkVisible) {
            this.activity.timeCurrentView.setVisibility(0);
         } else {
            this.activity.timeCurrentView.setVisibility(4);
         }

         if(!this.activity.blinkVisible) {
            this.activity.blinkVisible = true;
         } else {
            this.activity.blinkVisible = false;
         }
      }
   }
}
