/*
 * Copies the service's playback position into Audio145955's seek bar and time label. While
 * playing, it posts the activity's seekUpdater again after 1000 ms, so the updates repeat once per
 * second until playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable13 implements Runnable {
    final Audio145955 activity;

    ProgressUpdateRunnable13(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of being formatted, although the bar still
                // receives -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent(Audio145955.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent("0:00");
                }
                // When not playing, nothing is posted and the cycle ends until it is started
                // again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                    return;
                }
                return;
            }
            Audio145955.class.getSimpleName();
        }
    }
}
