package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button of the dialog, whatever its id.
 */
final class TrackListOkListener implements DialogInterface.OnClickListener {
	final TrackListActivity activity;
    TrackListOkListener(TrackListActivity activity) {
    	this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.showingTrackInfo = false;
	}
}
