/*
 * Copies the player position into Audio145966's seek bar and time label, and posts
 * progressRefresher again after 1000 ms while the player is playing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable14 implements Runnable {
   final Audio145966 audio;

   ProgressUpdateRunnable14(Audio145966 audio) {
      this.audio = audio;
   }

   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int currentPosition = this.audio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted -1.
            if(currentPosition != -1) {
               this.audio.seekBar.setProgress(currentPosition);
               this.audio.setCurrentTime(TimeFormatter.format(currentPosition));
            } else {
               this.audio.seekBar.setProgress(currentPosition);
               this.audio.setCurrentTime("0:00");
            }

            // Once the player is not playing, no further update is posted from here.
            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.progressRefresher, 1000L);
            }
         } else {
            Audio145966.class.getSimpleName();
         }
      }

   }
}
