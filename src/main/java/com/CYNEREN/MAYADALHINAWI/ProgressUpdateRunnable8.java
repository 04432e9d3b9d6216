/*
 * Polls the playback position once. It moves the seek bar and time label to the service's position
 * and, while playing, reposts progressRunnable on the seek bar after 1000 ms, so the polling ends
 * by itself once playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable8 implements Runnable {
    final Audio145920 activity;

    ProgressUpdateRunnable8(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                }
            } else {
                Audio145920.class.getSimpleName();
            }
        }
    }
}
