package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Seeks the playback service when the user drags Audio145992's seek bar.
 */
final class SeekBarChangeListener992 implements SeekBar.OnSeekBarChangeListener
{
    final Audio145992 audio;

    SeekBarChangeListener992(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act; the service seeks only while it plays this screen's playlist.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaybackActive())
                audio.audioService.seekTo(progress);
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
