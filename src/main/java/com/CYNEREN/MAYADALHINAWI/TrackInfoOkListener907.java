/*
 * Clears Audio145907's showingTrackInfo flag on any button click in its track info dialog, because
 * the which argument is never checked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Closes Audio145907's track info dialog from its button.
 */
final class TrackInfoOkListener907 implements DialogInterface.OnClickListener {

	final Audio145907 activity;

	TrackInfoOkListener907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
