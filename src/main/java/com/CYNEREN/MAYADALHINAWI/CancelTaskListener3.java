package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Class CancelTaskListener3 handles a cancelled track load task dialog */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

	/** The activity instance */
	final Audio146011 activity;

	/**
	 * Instantiates a new cancel task listener
	 * 
	 * @param activity
	 *            the activity
	 */
	CancelTaskListener3(Audio146011 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.DialogInterface.OnCancelListener#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// With no pending loader nothing happens, and the loading dialog is not removed here.
		if (activity.pendingLoader != null) {
			// The loader is cancelled before the lookup task and item are cleared, so no late
			// result refills them.
			activity.pendingLoader.cancel(true);
			activity.pendingLoader = null;
			activity.pendingItem = null;
			// close the track loading dialog
			activity.removeDialog(3);	
		}
	}

}
