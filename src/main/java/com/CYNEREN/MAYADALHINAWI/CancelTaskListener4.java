/*
 * Dialog cancel handler that, when a metadata task exists, cancels it with interruption, stops the
 * track load, clears track info and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
	final Audio145921 activity;

	CancelTaskListener4(Audio145921 audio145921) {
		this.activity = audio145921;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.cancelTrackLoad();
			activity.resetTrackInfo();
			activity.removeDialog(3);
		}
	}
}
