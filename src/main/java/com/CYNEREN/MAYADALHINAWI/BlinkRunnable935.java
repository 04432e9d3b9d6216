/*
 * Each run reads the screen's seekEnabled flag to choose the label's visibility, then inverts the
 * flag, so repeated posts alternate shown and hidden.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/**
 * Blinks the current-time label while playback is paused, one flip per run.
 */
final class BlinkRunnable935 implements Runnable {
     final Audio145935 activity;

    BlinkRunnable935(Audio145935 audio145935)

    {

       this.activity = audio145935;
       
    }

     @Override
     public void run()

    {

        // With no label, the flag stays as it is.
        if(activity.currentTimeView != null)
        {
        if(activity.seekEnabled)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.seekEnabled = !activity.seekEnabled;
        }

    }

}
