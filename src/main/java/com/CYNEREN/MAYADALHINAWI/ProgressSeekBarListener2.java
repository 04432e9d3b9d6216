/*
 * Reacts only to user drags while a playback service is bound; programmatic progress changes,
 * touch start and touch stop do nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
         final Audio145937 activity;

    ProgressSeekBarListener2(Audio145937 audio145937)
    {

       this.activity = audio145937;

    }

         @Override
         public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && activity.audioService != null)
        {
            // The service seeks only when isPlayingPlaylist holds, but the time label follows the
            // dragged position either way.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormatter.format(i));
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
