/*
 * Runnable that copies the player's position to the seek bar and time text, and reschedules itself
 * once a second for as long as playback continues.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ProgressUpdateTask2 implements Runnable
{
    ProgressUpdateTask2(Audio145917 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.mAudioService == null)
            return;
        if(audio.mSeekBar == null)
        {
            Audio145917.class.getSimpleName();
            return;
        }
        int position = audio.mAudioService.getPosition();
        // A position of -1 is still passed to the seek bar, while the text shows 0:00.
        if(position != -1)
        {
            audio.mSeekBar.setProgress(position);
            audio.setCurrentTimeText(Audio145917.formatTime(position));
        } else
        {
            audio.mSeekBar.setProgress(position);
            audio.setCurrentTimeText("0:00");
        }
        // The next run is posted only while playing; once paused or stopped, updates stop until
        // something posts the runnable again.
        if(audio.mAudioService.isPlaying())
            audio.mSeekBar.postDelayed(audio.refreshRunnable, 1000L);
    }

    final Audio145917 audio;
}
