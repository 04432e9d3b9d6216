package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/** Class TrackInfoErrorToastAlt shows the track info error toast */
final class TrackInfoErrorToastAlt implements Runnable {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a new track info error toast
	 * 
	 * @param activity
	 *            the activity
	 */
	TrackInfoErrorToastAlt(Audio146013 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// close the track loading dialog
		activity.removeDialog(3);
		// The loading dialog is removed first, so the toast does not sit over it. No activity
		// state changes.
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
