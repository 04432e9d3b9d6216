package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * The "getting track info" dialog cancelled: the running lookup is cancelled and forgotten.
 */
final class TrackInfoProgressCancelListener929 implements DialogInterface.OnCancelListener {
	final Audio145929 activity;

	TrackInfoProgressCancelListener929(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			Audio145929.clearMetadataTask(activity);
			Audio145929.clearPendingTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
