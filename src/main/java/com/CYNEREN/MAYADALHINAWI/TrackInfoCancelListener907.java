/*
 * Clears Audio145907's showingTrackInfo flag when its track info dialog is cancelled, the same as
 * TrackInfoOkListener907 does on a click.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Notes that Audio145907's track info dialog was cancelled.
 */
final class TrackInfoCancelListener907 implements DialogInterface.OnCancelListener {

	final Audio145907 activity;

	TrackInfoCancelListener907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
