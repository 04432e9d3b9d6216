package com.CYNEREN.MAYADALHINAWI;

/** Updates the seek bar and time display, once a second while playing. */
final class Audio145918ProgressTask implements Runnable
{
    Audio145918ProgressTask(Audio145918 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.audioService == null)
            return;

        // Without a seek bar nothing is updated, and no further run is scheduled.
        if(audio.seekBar == null)
        {
            String tag = Audio145918.class.getSimpleName();
            return;
        }

        int position = audio.audioService.getPosition();
        // -1 means there is no position, so the text falls back to 0:00.
        if(position != -1)
        {
            audio.seekBar.setProgress(position);
            audio.setCurrentTimeText(TimeFormatter.format(position));
        } else
        {
            audio.seekBar.setProgress(position);
            audio.setCurrentTimeText("0:00");
        }

        // Schedule next refresh if still playing
        if(audio.audioService.isPlaying())
            audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
    }

    final Audio145918 audio;
}
