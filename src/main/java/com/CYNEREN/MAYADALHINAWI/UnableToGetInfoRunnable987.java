package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/** Reports that the track info could not be fetched. */

final class UnableToGetInfoRunnable987 implements Runnable {

	final Audio145987 activity;
	
	UnableToGetInfoRunnable987(Audio145987 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the toast so it does not stay open after the failure.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
