/*
 * Refreshes the seek bar and time label from the service's playback position; while playing it
 * posts the owner's seekUpdater again one second later.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable6
implements Runnable {
    final Audio145911 owner;

    ProgressUpdateRunnable6(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void run() {
        if (this.owner.audioService == null) {
            return;
        }
        if (this.owner.seekBar != null) {
            int position = this.owner.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00.
            if (position != -1) {
                this.owner.seekBar.setProgress(position);
                this.owner.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.owner.seekBar.setProgress(position);
                this.owner.setCurrentTime("0:00");
            }
            // Reposting only while playing means a pause or stop ends the updates until
            // seekUpdater is posted again.
            if (this.owner.audioService.isPlaying()) {
                this.owner.seekBar.postDelayed(this.owner.seekUpdater, 1000L);
            }
        } else {
            Audio145911.class.getSimpleName();
        }
    }
}
