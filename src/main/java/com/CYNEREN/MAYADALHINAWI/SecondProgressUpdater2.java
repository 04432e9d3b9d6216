/*
 * Copies the service's playback position into the Audio145905 seek bar and time label. While the
 * service is playing, it posts progressRunnable again after 1000 ms.
 */
package com.CYNEREN.MAYADALHINAWI;

final class SecondProgressUpdater2
    implements Runnable
{

    final Audio145905 audio;

    SecondProgressUpdater2(Audio145905 audio1)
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
                // A position of -1 still reaches the bar, while the label falls back to 0:00.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    String s1 = TimeFormatter.format(i);
                    audio.setCurrentTime(s1);
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // The one-second loop continues only while isPlaying is true; after a stop, the
                // runnable must be posted again to resume.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else
            {
                // With no seek bar yet, nothing is updated.
                String tag = Audio145905.class.getSimpleName();
            }
    }
}
