package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/** Seeks and shows the time when the user drags the seek bar. */
final class Audio145918SeekListener implements SeekBar.OnSeekBarChangeListener
{
    Audio145918SeekListener(Audio145918 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // setProgress calls made in code arrive with fromUser false and are ignored. Seeking also
        // requires this activity's playlist to be playing.
        if(!fromUser || audio.audioService == null)
            return;

        // Live scrub while dragging
        if(audio.isPlayingPlaylist())
            audio.audioService.seekTo(progress);
        // Show time preview while dragging
        audio.setCurrentTimeText(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio145918 audio;
}
