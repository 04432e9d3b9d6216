/*
 * Restores the Audio145998 screen's saved vertical offset trackInfoScrollY on the given
 * ScrollView, with the horizontal offset fixed at 0.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable
{   
    final Audio145998 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable4(Audio145998 audio, ScrollView view)
    { activity  = audio;
      scrollView = view;
    }
    
    @Override
    public final void run()
    {scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
