/*
 * Any button of the dialog clears the activity's showingTrackInfo flag, whatever index arrives in
 * which.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
	
	final Audio145940 activity;
	
	DialogButtonListener(Audio145940 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
