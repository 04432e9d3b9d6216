/*
 * Sets the seek bar and elapsed-time label of Audio145968 from the playback position. While the
 * service plays, it posts audio.seekUpdater again after 1000 ms.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdaterAlt2 implements Runnable {

    final Audio145968 audio;

    ProgressUpdaterAlt2(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // For -1, the seek bar still gets the raw value, while the label reads 0:00.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }

                // When playback is not running, nothing is posted and the periodic updates stop.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else {
                String tag = Audio145968.class.getSimpleName();
            }
        }
    }
}
