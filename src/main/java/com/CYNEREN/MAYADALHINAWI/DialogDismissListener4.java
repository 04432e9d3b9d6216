/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag, the same effect
 * DialogButtonListener has for a button click.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Dialog callbacks. */

final class DialogDismissListener4 implements DialogInterface.OnCancelListener {

	final Audio145940 activity;
	
	DialogDismissListener4(Audio145940 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
