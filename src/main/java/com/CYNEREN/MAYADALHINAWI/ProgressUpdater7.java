/*
 * Sets the seek bar and time label from the service's position, then posts seekBarUpdater again
 * after 1000 ms while the service is playing.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdater7
    implements Runnable
{

    final Audio145904 audio;

    ProgressUpdater7(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void run()
    {
        if (audio.audioService != null)
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(Audio145904.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // Once playback stops, no repost happens, so the updates end until something posts
                // the runnable again.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
            } else
            {
                Audio145904.class.getSimpleName();
            }
    }
}
