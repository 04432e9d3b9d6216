/*
 * Sets the seek bar and elapsed-time label of Audio145967 from the service's playback position.
 * While the service is playing, it posts audio.seekUpdater again after 1000 ms.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater10 implements Runnable {

    final Audio145967 audio;

    ProgressUpdater10(Audio145967 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                // Once the service is no longer playing, nothing is posted, so the one-second
                // updates end here.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else {
                String tag = Audio145967.class.getSimpleName();
            }
        }
    }
}
