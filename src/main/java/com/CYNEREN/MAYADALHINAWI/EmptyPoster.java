package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/**
 * Tells that Audio145907 found no item to show track info for.
 */
final class EmptyPoster implements Runnable {

	final Audio145907 activity;

	EmptyPoster(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
