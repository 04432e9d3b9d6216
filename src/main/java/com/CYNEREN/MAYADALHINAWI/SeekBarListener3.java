/*
 * Reacts only to seek bar changes made by the user's touch. Programmatic updates, such as those
 * from ProgressTickRunnable, therefore never cause a seek.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{
    final Audio145993 audio;

    SeekBarListener3(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromTouch)
    {
        if (fromTouch && audio.audioService != null)
        {
            // The service seeks only when this playlist is the one playing, but the time label
            // follows the drag either way.
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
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
