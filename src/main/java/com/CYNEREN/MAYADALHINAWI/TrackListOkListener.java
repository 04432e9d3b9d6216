/*
 * Clicking the dialog button clears Audio145948's trackInfoShowing flag; the button id is not
 * checked.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackListOkListener implements DialogInterface.OnClickListener {
	final Audio145948 activity;
    TrackListOkListener(Audio145948 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		activity.trackInfoShowing = false;
	}
}
