package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Class TrackInfoDismissListener handles a click on the track info dialog */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
	
	/** The activity instance */
	final Audio146011 activity;

	/**
	 * Instantiates a new track info dismiss listener
	 * 
	 * @param activity
	 *            the activity
	 */
	TrackInfoDismissListener(Audio146011 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button, whatever which is, clears the showing flag. The dialog closes through its
		// own button handling.
		activity.showingTrackInfo = false;
	}

}
