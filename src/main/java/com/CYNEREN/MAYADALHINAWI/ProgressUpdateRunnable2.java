/*
 * Refreshes the seek bar and the current time text from the audio service's position. While
 * playback continues, it re-posts the owner's positionUpdater every 1000 ms. The loop ends by
 * itself once the service stops playing.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Runnable that updates the progress bar.
 */
final class ProgressUpdateRunnable2 implements Runnable {

    final Audio145997 owner;

    ProgressUpdateRunnable2(final Audio145997 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                final int position = owner.audioService
                        .getPosition();

                // Update progress and text depending on the media's position
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormatter
                            .format(position));
                } else {
                    // A position of -1 is still written to the seek bar, but the label shows 0:00
                    // instead of a formatted -1.
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }

                // Continue to loop if playing
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
                }
            } else {
                Audio145997.class.getSimpleName();
            }
        }
    }
}
