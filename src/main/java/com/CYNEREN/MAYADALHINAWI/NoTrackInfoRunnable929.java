package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * No item to look up: the progress dialog goes and a toast tells it.
 */
final class NoTrackInfoRunnable929 implements Runnable {
	final Audio145929 activity;

	NoTrackInfoRunnable929(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
