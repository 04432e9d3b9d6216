package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog this is attached to is cancelled.
 */
final class TrackListDismissListener implements DialogInterface.OnCancelListener {
	final TrackListActivity activity;
    TrackListDismissListener(TrackListActivity activity) {
    	this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
