package com.CYNEREN.MAYADALHINAWI;

/**
 * Moves Audio145992's seek bar and time label with the playing track, once a second while it
 * plays.
 */
final class SeekUpdateRunnable implements Runnable
{
    final Audio145992 audio;

    SeekUpdateRunnable(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null && audio.seekBar != null) {
            int position = audio.audioService.getPosition();
            // -1 means no position; the label then shows 0:00.
            audio.seekBar.setProgress(position);
            audio.setTimeCurrent(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
        }
    }
}
