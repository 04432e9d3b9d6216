/*
 * Each run shows or hides the Audio145999 current-time view according to trackInfoShown and then
 * flips that flag, so successive runs alternate. While the view is null, nothing changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable22  implements Runnable
{   
    final Audio145999 activity;
    
    BlinkRunnable22(Audio145999 audio)
    { activity = audio;
    }

    @Override
    public final void run()
    { if (activity.timeCurrentView != null)
        {
          if (activity.trackInfoShown)
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          else
            activity.timeCurrentView.setVisibility(View.INVISIBLE);

          activity.trackInfoShown = activity.trackInfoShown ? false : true;
        }
    }
}
