/*
 * Listener for Audio145935's seek bar that acts only on changes flagged as from the user, so
 * setProgress calls made in code never cause a seek; touch start and stop do nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Seeks the player to where the user drags the seek bar and shows that time.
 */
final class ProgressSeekBarListener935 implements SeekBar.OnSeekBarChangeListener {
         final Audio145935 activity;

    ProgressSeekBarListener935(Audio145935 audio145935)
    {

       this.activity = audio145935;
       
    }

         @Override
         public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && activity.audioService != null)
        {
            // The service seeks only while isCurrentPlaylistPlaying is true, but the time label
            // follows the thumb in either case.
            if(activity.isCurrentPlaylistPlaying())
                activity.audioService.seekTo(i);
            activity.setCurrentTimeText(Audio145935.formatTime(i));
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
