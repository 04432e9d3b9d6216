package com.CYNEREN.MAYADALHINAWI;

/**
 * Moves Audio145995's seek bar and time label with the playing track, once a second.
 */
final class ProgressUpdateRunnable995 implements Runnable
{
    final Audio145995 audio;

    ProgressUpdateRunnable995(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null && audio.seekBar != null)
        {
            int position = audio.audioService.getPosition();
            // -1 means no position: it still goes to the bar, while the label shows 0:00.
            audio.seekBar.setProgress(position);
            audio.setCurrentTimeText(position != -1 ? Audio145995.formatTime(position) : "0:00");
            // Reposts itself only while playing; updateSeekBar posts it again later.
            if (audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
    }
}
