/*
 * Copies the service's position into Audio146014's seek bar and time label. While the service
 * plays, it then posts screen.positionUpdater on the seek bar 1000 ms later, so the updates stop
 * once playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater6 implements Runnable {
    final Audio146014 screen;

    ProgressUpdater6(Audio146014 screen) {
        this.screen = screen;
    }

    public final void run() {
        if (screen.audioService != null && screen.seekBar != null) {
            int currentPosition = screen.audioService.getPosition();
            // A position of -1 is still given to the bar, but the label reads 0:00.
            if (currentPosition != -1) {
                screen.seekBar.setProgress(currentPosition);
                String timeText = TimeFormatter.format(currentPosition);
                screen.setCurrentTime(timeText);
            } else {
                screen.seekBar.setProgress(currentPosition);
                screen.setCurrentTime("0:00");
            }

            boolean isPlaying = screen.audioService.isPlaying();
            if (isPlaying) {
                screen.seekBar.postDelayed(screen.positionUpdater, 1000L);
            }
        } else if (screen.audioService != null) {
            Audio146014.class.getSimpleName();
        }
    }
}
