/*
 * Pressing any button of the dialog clears activity.showingTrackInfo; the button index is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogButtonListener988 implements DialogInterface.OnClickListener {
	
	final Audio145988 activity;
	
	DialogButtonListener988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
