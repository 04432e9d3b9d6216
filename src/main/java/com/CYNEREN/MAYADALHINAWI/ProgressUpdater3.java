/*
 * Copies the audio service's position into the seek bar and the current-time text. It reposts
 * player.seekUpdater after 1000 ms while the service is playing, and makes no repost once playback
 * stops. Nothing happens without a service.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater3 implements java.lang.Runnable {
    final Audio146001 player;

    ProgressUpdater3(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 means none is known; the bar still gets -1 and the text shows
                // 0:00.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(TimeFormatter.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.seekUpdater, 1000L);
            } else {
                Audio146001.class.getSimpleName();
            }
        }
    }
}
