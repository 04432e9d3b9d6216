/*
 * Reacts to the dialog being cancelled by clearing Audio145948's trackInfoShowing flag, so the
 * info dialog is no longer marked as open.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackListDismissListener implements DialogInterface.OnCancelListener {
	final Audio145948 activity;
    TrackListDismissListener(Audio145948 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.trackInfoShowing = false;
	}
}
