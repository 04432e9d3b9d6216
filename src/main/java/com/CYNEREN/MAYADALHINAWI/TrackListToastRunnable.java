/*
 * Shows the unable_to_get_track_info string as a long toast, after removing dialog 3 from
 * Audio145948.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackListToastRunnable implements Runnable {
	final Audio145948 activity;
    TrackListToastRunnable(Audio145948 activity) {
    	this.activity = activity;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
