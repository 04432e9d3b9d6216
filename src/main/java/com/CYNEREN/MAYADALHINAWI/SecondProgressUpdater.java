/*
 * Pushes the audio service's current position into the seek bar and the time text. While the
 * service is playing it reposts player.progressUpdater after 1000 ms; when it is not playing, no
 * repost is made. Without a service it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SecondProgressUpdater implements java.lang.Runnable {
    final Audio146003 player;

    SecondProgressUpdater(Audio146003 audio) {
        this.player = audio;
    }

    @Override
    public void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 means none is known; the bar still receives -1 and the text
                // shows 0:00.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText("0:00");
                }
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
            } else {
                Audio146003.class.getSimpleName();
            }
        }
    }
}
