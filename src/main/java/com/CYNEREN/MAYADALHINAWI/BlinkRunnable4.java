/*
 * Each run sets the Audio145998 current-time view visible or invisible from trackInfoShown, then
 * inverts the flag, so repeated runs alternate. A null view makes the run do nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{
    final Audio145998 activity;

    BlinkRunnable4(Audio145998 audio)
    { activity = audio;
    }

    @Override
    public final void run() {
    	if (activity.timeCurrentView != null)
        {
          if (activity.trackInfoShown)
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          else
            activity.timeCurrentView.setVisibility(View.INVISIBLE);

          activity.trackInfoShown = activity.trackInfoShown ? false : true;
        }
    }
}
