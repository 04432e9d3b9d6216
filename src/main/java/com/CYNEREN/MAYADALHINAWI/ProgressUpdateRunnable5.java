/*
 * Copies the service's playback position into the seek bar and the elapsed label, then reposts
 * progressRunnable one second later while playing. The loop ends once the service stops playing,
 * or when the service or seek bar is null.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable5 implements Runnable {
   final Audio145906 activity;

   ProgressUpdateRunnable5(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.service != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.service.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted time.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeCurrent(TimeFormatter.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeCurrent("0:00");
            }

            if(this.activity.service.isPlaying()) {
               // Reposts the runnable held in progressRunnable rather than this instance, so the
               // loop continues only through that field.
               this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
         } else {
            // Without a seek bar nothing is reposted.
            Audio145906.class.getSimpleName();
         }
      }

   }
}
