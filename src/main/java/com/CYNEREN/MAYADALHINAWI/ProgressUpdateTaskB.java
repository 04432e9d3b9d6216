/*
 * Copies the player's position to the seek bar and the current-time text. While playing, it
 * reposts updateProgressRunnable on the seek bar after 1000 ms, so the update repeats until
 * playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateTaskB
implements Runnable {
    final Audio145965 activity;

    ProgressUpdateTaskB(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 still reaches the seek bar, but the text shows 0:00 rather than the
            // formatted value.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeCurrent(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeCurrent("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.updateProgressRunnable, 1000L);
            }
        } else {
            Audio145965.class.getSimpleName();
            return;
        }
    }
}
