/*
 * Applies user drags of the Audio145905 seek bar to the audio service and mirrors the dragged time
 * in the label.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SecondAudioSeekListener
    implements SeekBar.OnSeekBarChangeListener
{

    final Audio145905 audio;

    SecondAudioSeekListener(Audio145905 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int position, boolean fromUser)
    {
        // Changes made from code, and any change before the service binds, do nothing here.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(position);
            // The label is updated even when the seek was skipped because another playlist is
            // playing.
            String s = TimeFormatter.format(position);
            audio.setCurrentTime(s);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
