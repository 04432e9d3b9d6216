package com.CYNEREN.MAYADALHINAWI;

/**
 * Runnable that moves the seek bar and the current time along with playback.
 */
final class ProgressUpdater996 implements Runnable {

    final Audio145996 owner;

    ProgressUpdater996(final Audio145996 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.audioService != null && owner.seekBar != null) {
            final int position = owner.audioService.getPosition();

            // A position of -1 shows "0:00".
            if (position != -1) {
                owner.seekBar.setProgress(position);
                owner.setTimeCurrent(Audio145996.formatTime(position));
            } else {
                owner.seekBar.setProgress(0);
                owner.setTimeCurrent("0:00");
            }

            // Reposts itself every 1000 ms only while playing.
            if (owner.audioService.isPlaying()) {
                owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
            }
        }
    }
}
