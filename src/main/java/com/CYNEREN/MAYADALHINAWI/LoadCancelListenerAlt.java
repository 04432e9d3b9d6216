package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Class LoadCancelListenerAlt handles a cancelled track info dialog */
final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a new load cancel listener
	 * 
	 * @param activity
	 *            the activity
	 */
	LoadCancelListenerAlt(Audio146013 activity) {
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
		// Cancelling, by back or outside touch, clears the flag just as a button click does, so
		// the info no longer counts as shown.
		activity.showingTrackInfo = false;
	}

}
