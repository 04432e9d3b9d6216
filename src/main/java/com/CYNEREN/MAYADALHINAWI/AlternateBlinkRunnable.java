/*
 * Blinks the activity's current-time view: each run shows it if the scrolling flag is set, hides
 * it otherwise, then inverts the flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class AlternateBlinkRunnable implements Runnable {

    AlternateBlinkRunnable(Audio145954 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        boolean flag;
        // With no time view the flag is left untouched.
        if(activity.currentTimeView != null) {
            if(activity.scrolling)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            if(!activity.scrolling)
                flag = true;
            else
                flag = false;
            activity.scrolling = flag;
        }
    }

    final Audio145954 activity;
}
