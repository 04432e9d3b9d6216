/*
 * Runnable that syncs Audio146007's seek bar and current-time label with the service's position,
 * then schedules progressUpdater 1000 ms later if the service still plays.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater007 implements Runnable {
  final Audio146007 activity;

  ProgressUpdater007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  public final void run() {
    if(this.activity.audioService != null) {
      if(this.activity.seekBar != null) {
        int position = this.activity.audioService.getPosition();
        // -1 means no position: the bar still receives it while the label shows 0:00.
        if(position != -1) {
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeCurrent(Audio146007.formatTime(position));
        }
        else {
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeCurrent("0:00");
        }

        // When the service isn't playing nothing is posted, so the updates halt.
        if(this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
        }
      }
      else {
        Audio146007.class.getSimpleName();
      }
    }
  }
}
