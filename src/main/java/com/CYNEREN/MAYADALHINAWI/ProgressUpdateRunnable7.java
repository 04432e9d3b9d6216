/*
 * Copies the service's playback position into the seek bar and the time label, then schedules
 * player.progressUpdater again after 1000 ms while the service is playing. The loop ends when
 * playback stops or the service or seek bar is null.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable7 implements Runnable {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    ProgressUpdateRunnable7(Audio145912 player) {
        this.player = player;
    }

    // Update progress each second
    @Override
    public void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(TimeFormatter.format(position));
                } else {
                    // Playback not started yet
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying()) {
                    // There is no repost once the service stops playing, so the loop must be
                    // posted again when playback resumes.
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            } else {
                Audio145912.class.getSimpleName();
            }
        }
    }
}
