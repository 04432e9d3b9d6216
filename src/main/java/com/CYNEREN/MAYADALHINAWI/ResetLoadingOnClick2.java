package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */
final class ResetLoadingOnClick2 implements DialogInterface.OnClickListener {
	final Audio145952 activity;
	ResetLoadingOnClick2(Audio145952 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Only the flag changes; the clicked button index is ignored.
		this.activity.showingTrackInfo = false;
	}
}
