/*
 * Reacts only to user drags while a playback service is bound; programmatic progress changes,
 * touch start and touch stop do nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
         final Audio145936 activity;

    ProgressSeekBarListener(Audio145936 audio145936)
    {

       this.activity = audio145936;
       
    }

         @Override
         public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && activity.audioService != null)
        {
            // The service seeks only when isCurrentPlaylistPlaying holds, but the time label
            // follows the dragged position either way.
            if(activity.isCurrentPlaylistPlaying())
                activity.audioService.seekTo(i);
            activity.setCurrentTimeText(Audio145936.formatTime(i));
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
