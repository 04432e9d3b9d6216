package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The track info dialog cancelled: the dialog is no longer showing.
 */
final class TrackInfoCancelListener929 implements DialogInterface.OnCancelListener {
	final Audio145929 activity;

	TrackInfoCancelListener929(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
