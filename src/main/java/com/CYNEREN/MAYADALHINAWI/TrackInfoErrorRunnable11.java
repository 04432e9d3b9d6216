/*
 * Closes dialog 3 and shows a long toast from unable_to_get_track_info; trackInfoTask and
 * pendingTrackItem are not touched here.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable11 implements Runnable {
     final Audio145936 activity;

    TrackInfoErrorRunnable11(Audio145936 audio145936)
    {

        this.activity = audio145936;

    }

         @Override
         public void run()

    {

        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

}
