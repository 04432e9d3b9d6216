/*
 * Copies the player's position to the seek bar and the current-time text. While playing, it
 * reposts positionUpdater on the seek bar one second later, so polling continues until playback
 * stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateTask3 implements Runnable {
    final Audio145957 activity;

    ProgressUpdateTask3(Audio145957 activity) {
        this.activity = activity;
    }

    public final void run() {
        // With no service there is nothing to read, and nothing is rescheduled.
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
            // formatted time.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText(Audio145957.formatTime(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
            }
            return;
        }
        Audio145957.class.getSimpleName();
    }
}
