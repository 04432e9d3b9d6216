/*
 * Lets the user seek on the Audio145999 screen. Only changes made by the user while a playback
 * service is present are acted on. The service seeks only when the screen is playing its playlist,
 * but the time text follows the bar in both cases.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener
{
    final Audio145999 activity;
    
    SeekBarListener6(Audio145999 audio)
    { activity = audio;
    }
    
    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {if (fromUser && activity.audioService != null)
    {
        if (activity.isPlayingPlaylist())
          activity.audioService.seekTo(progress);
        
          activity.setCurrentTime(TimeFormatter.format(progress));
      }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar bar)
    {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar bar)
    {
    }
}
