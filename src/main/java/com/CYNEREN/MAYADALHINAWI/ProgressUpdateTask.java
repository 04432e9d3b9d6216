/*
 * Copies the player's position into Audio145915's seek bar and current-time label, then reposts
 * audio.seekUpdater one second later while playback continues.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateTask implements Runnable {
    final Audio145915 audio;

    ProgressUpdateTask(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int ms = this.audio.audioService.getPosition();
                // A position of -1 shows 0:00. The bar is given -1, which ProgressBar clamps to 0.
                if (ms != -1) {
                    this.audio.seekBar.setProgress(ms);
                    this.audio.setTimeCurrent(TimeFormatter.format(ms));
                } else {
                    this.audio.seekBar.setProgress(ms);
                    this.audio.setTimeCurrent("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // Only a playing player reposts seekUpdater. Once playback is paused or
                    // stopped, the updates end until something posts it again.
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
                    return;
                }
                return;
            }
            // With no seek bar nothing is updated, and the chain stops.
            String tag = Audio145915.class.getSimpleName();
        }
    }
}
