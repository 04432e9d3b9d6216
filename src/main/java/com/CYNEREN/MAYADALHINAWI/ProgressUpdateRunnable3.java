/*
 * Syncs the seek bar and time label to the service's playback position. While the service is
 * playing, it reposts audio.seekBarUpdater after one second.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio146004 audio;

    ProgressUpdateRunnable3(Audio146004 param1) {
        audio = param1;
    }

    @Override
    public final void run() {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if(position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(Audio146004.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // The next update is scheduled only while playing, so the updates stop once
                // playback pauses or stops.
                if(audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
                }
            } else {
                Audio146004.class.getSimpleName();
            }
        }
    }
}
