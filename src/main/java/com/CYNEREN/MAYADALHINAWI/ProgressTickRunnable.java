/*
 * Copies the audio service's position into the seek bar and time label, and posts itself again
 * after 1000 ms only while the service is playing. Ticking therefore stops by itself on pause or
 * stop.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressTickRunnable implements Runnable
{
    final Audio145993 audio;

    ProgressTickRunnable(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.audioService == null)
            return;

        if (audio.seekBar != null)
        {
            int pos = audio.audioService.getPosition();
            // A position of -1 still goes to the seek bar as is, but the label shows 0:00 instead
            // of a formatted time.
            if (pos != -1)
            {
                audio.seekBar.setProgress(pos);
                audio.setCurrentTime(TimeFormatter.format(pos));
            }
            else
            {
                audio.seekBar.setProgress(pos);
                audio.setCurrentTime("0:00");
            }

            if (audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressTickRunnable, 1000);
        }
    }
}
