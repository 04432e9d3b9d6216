package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer showing.
 */
final class TrackInfoOkListener929 implements DialogInterface.OnClickListener {
	final Audio145929 activity;

	TrackInfoOkListener929(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		activity.showingTrackInfo = false;
	}
}
