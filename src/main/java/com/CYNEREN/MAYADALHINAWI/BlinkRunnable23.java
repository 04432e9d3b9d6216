/*
 * Each run flips currentTimeView between visible and invisible, with audioRunning as the phase:
 * true shows the view and becomes false, so the next run hides it. A null view leaves the flag
 * unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable23 implements Runnable {
     final Audio145937 activity;

    BlinkRunnable23(Audio145937 audio145937)

    {

        this.activity = audio145937;

    }

     @Override
     public void run()

    {

        if(activity.currentTimeView != null)
        {
        if(activity.audioRunning)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.audioRunning = !activity.audioRunning;
        }

    }

}
