/*
 * Scrolls the captured ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read
 * when run, not when constructed, so later changes to it apply.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

final class ScrollViewRunnable implements Runnable {
     final ScrollView ScrollViewRunnable145935;
     final Audio145935 activity;

    ScrollViewRunnable(Audio145935 audio145935,  ScrollView scrollview145935)

    {

       this.activity = audio145935;
       
        this.ScrollViewRunnable145935 = scrollview145935;
        
    }

     @Override
     public void run() 
       {
       this.ScrollViewRunnable145935.scrollTo(0, activity.trackInfoScrollY);
    }

}
