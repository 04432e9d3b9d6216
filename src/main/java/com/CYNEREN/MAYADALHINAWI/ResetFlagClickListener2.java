/*
 * Click handler that clears showingTrackInfo for any button of its dialog; whichButton is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetFlagClickListener2 implements
		DialogInterface.OnClickListener {
	final Audio145921 activity;

	ResetFlagClickListener2(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	public final void onClick(final DialogInterface dialog, final int whichButton) {
		activity.showingTrackInfo = false;
	}

}
