/*
 * Runs on dialog cancellation rather than dismissal and only clears activity.showingTrackInfo.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Dialog callbacks. */

final class DialogDismissListener987 implements DialogInterface.OnCancelListener {

	final Audio145987 activity;
	
	DialogDismissListener987(Audio145987 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
