/*
 * Blinks the activity's current-time view: each run shows it when the ready flag is set, hides it
 * otherwise, then inverts the flag for the next run.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable18 implements Runnable {

    BlinkRunnable18(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        boolean flag;
        // Without a time view the flag stays as it is.
        if(activity.currentTimeView != null) {
            if(activity.ready)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            if(!activity.ready)
                flag = true;
            else
                flag = false;
            activity.ready = flag;
        }
    }

    final Audio145953 activity;
}
