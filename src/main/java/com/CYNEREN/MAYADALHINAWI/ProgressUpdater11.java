/*
 * Copies the playback service's position to the seek bar and the time label. While the service is
 * playing it reposts the owner's progressRunnable every 1000 ms, so the loop ends once playback
 * stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater11 implements Runnable {
    final Audio145980 owner;

    ProgressUpdater11(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int position = this.owner.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime(Audio145980.formatTime(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime("0:00");
                }

                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar nothing is updated and nothing is rescheduled.
                Audio145980.class.getSimpleName();
            }
        }

    }
}
