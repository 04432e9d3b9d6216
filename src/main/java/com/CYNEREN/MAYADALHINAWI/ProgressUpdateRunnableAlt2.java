/*
 * Copies the playback service position to the seek bar and time text of Audio145972. It reposts
 * activity.progressUpdater every 1000 ms only while the service plays, so the updates end by
 * themselves when playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnableAlt2 implements Runnable {
   final Audio145972 activity;
   
   ProgressUpdateRunnableAlt2(Audio145972 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         // With no seek bar, nothing is updated or reposted.
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // For -1, the seek bar receives -1 unchanged while the label shows 0:00.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeCurrent(Audio145972.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeCurrent("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            Audio145972.class.getSimpleName();
         }
      }
   }
}
