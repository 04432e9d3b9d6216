package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Class LoadCancelListener2 handles a cancelled track info dialog */
final class LoadCancelListener2 implements DialogInterface.OnCancelListener {

	/** The activity instance */
	final Audio146011 activity;

	/**
	 * Instantiates a new load cancel listener
	 * 
	 * @param activity
	 *            the activity
	 */
	LoadCancelListener2(Audio146011 activity) {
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
		// Cancelling, by back or outside touch, clears the flag the same way a button click does,
		// so the activity stops treating the info as shown.
		activity.showingTrackInfo = false;
	}

}
