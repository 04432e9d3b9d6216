/*
 * Turns user drags of the seek bar into seeks on the bound audio service and updates the time
 * label.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class AudioSeekBarListener
    implements SeekBar.OnSeekBarChangeListener
{

    final Audio145904 audio;

    AudioSeekBarListener(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int position, boolean flag)
    {
        // Progress set from code, with fromUser false, is ignored, and so is any change made
        // before the service binds.
        if (flag && audio.audioService != null)
        {
            // The label follows the drag even when another playlist is playing; only the seek is
            // skipped.
            if (audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(position);
            audio.setCurrentTimeText(Audio145904.formatTime(position));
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
