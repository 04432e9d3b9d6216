/*
 * Acts only on seek bar changes made by the user's touch. Progress set from code, with fromTouch
 * false, never reaches the service.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio145995 audio;

    SeekBarListenerV2(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromTouch)
    {
        if (fromTouch && audio.audioService != null)
        {
            // A seek is sent only while this playlist is playing; the time text still tracks the
            // drag in every case.
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(Audio145995.formatTime(progress));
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
