/*
 * When run, removes Audio145935's dialog 3, then shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable935 implements Runnable {
     final Audio145935 activity;

    TrackInfoErrorRunnable935(Audio145935 audio145935)
    {

        this.activity = audio145935;

    }

         @Override
         public void run()

    {

        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

}
