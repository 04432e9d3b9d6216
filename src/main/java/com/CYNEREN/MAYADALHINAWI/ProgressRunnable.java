package com.CYNEREN.MAYADALHINAWI;

final class ProgressRunnable implements Runnable {
   final Audio146000 audio;

   ProgressRunnable(Audio146000 activity) {
      this.audio = activity;
   }

   /**
    * Reposts itself every 1000 ms only while playing, so updates stop on pause. A missing seek bar
    * leaves nothing to update.
    */
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            if(position != -1) {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.audio.seekBar.setProgress(position);
               this.audio.setCurrentTime("0:00");
            }

            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
         } else {
            Audio146000.class.getSimpleName();
         }
      }

   }
}
