/*
 * Marks Audio145988's track info dialog as no longer showing when the dialog it is attached to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Dialog callbacks. */

final class DialogDismissListener988 implements DialogInterface.OnCancelListener {

	final Audio145988 activity;
	
	DialogDismissListener988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
