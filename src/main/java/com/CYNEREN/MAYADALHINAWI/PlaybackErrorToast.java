/*
 * Runs on Audio145951 when track info cannot be fetched. It removes loading dialog 3 and shows the
 * error string as a long toast.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class PlaybackErrorToast implements Runnable {
	final Audio145951 activity;
	PlaybackErrorToast(Audio145951 activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
