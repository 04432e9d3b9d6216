package com.CYNEREN.MAYADALHINAWI;

/**
 * Keeps Audio146015's seek bar and current time on the playing track.
 */
final class ProgressUpdateRunnable015 implements Runnable {
    final Audio146015 screen;

    ProgressUpdateRunnable015(Audio146015 screen) {
        this.screen = screen;
    }

    /**
     * Moves the seek bar and the current time to the service's position, and posts itself again
     * one second later while the service plays. -1 means no position and shows as 0:00.
     */
    public final void run() {
        if (screen.audioService != null && screen.seekBar != null) {
            int position = screen.audioService.getPosition();
            screen.seekBar.setProgress(position);
            screen.setTimeCurrent(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (screen.audioService.isPlaying()) {
                screen.seekBar.postDelayed(screen.progressUpdater, 1000L);
            }
        }
    }
}
