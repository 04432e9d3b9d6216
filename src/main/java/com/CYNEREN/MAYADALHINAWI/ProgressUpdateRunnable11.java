/*
 * Refreshes Audio145951's seek bar and time label from the playback position, and reposts itself
 * every 1000 ms while playing. The chain ends once playback stops, and updates resume only after a
 * new post.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable11 implements Runnable {

    ProgressUpdateRunnable11(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void run() {
        if (audio.audioService != null)
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 is still written to the bar, but the label shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdateRunnable, 1000L);
                }
            } else {
                Audio145951 owner = audio;
                String tag = Audio145951.class.getSimpleName();
            }
    }

    final Audio145951 audio;
}
