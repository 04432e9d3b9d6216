/*
 * Each run flips currentTimeView between visible and invisible, with seekEnabled as the phase:
 * true shows the view and becomes false, so the next run hides it. A null view leaves the flag
 * unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
     final Audio145936 activity;

    BlinkRunnable14(Audio145936 audio145936)

    {

       this.activity = audio145936;
       
    }

     @Override
     public void run()

    {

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
