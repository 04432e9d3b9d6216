package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */
final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
	final Audio145951 activity;
	ResetLoadingOnClick(Audio145951 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Only the flag changes; the clicked button index is ignored.
		this.activity.showingTrackInfo = false;
	}
}
