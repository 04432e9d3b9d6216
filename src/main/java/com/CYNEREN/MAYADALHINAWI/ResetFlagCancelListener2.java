/*
 * Cancel handler that only clears showingTrackInfo when its dialog is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetFlagCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio145921 activity;

	ResetFlagCancelListener2(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

}
