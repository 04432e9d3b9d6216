/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {
	final Audio145921 activity;

	TrackInfoErrorRunnable9(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
