/*
 * A click on any dialog button, whichever it is, clears activity.showingTrackInfo and does nothing
 * else.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogButtonListener987 implements DialogInterface.OnClickListener {
	
	final Audio145987 activity;
	
	DialogButtonListener987(Audio145987 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
