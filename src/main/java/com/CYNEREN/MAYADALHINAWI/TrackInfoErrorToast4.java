package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

/** Class TrackInfoErrorToast4 shows the track info error toast */
final class TrackInfoErrorToast4 implements Runnable {

	/** The activity instance */
	final Audio146011 activity;

	/**
	 * Instantiates a new track info error toast
	 * 
	 * @param activity
	 *            the activity
	 */
	TrackInfoErrorToast4(Audio146011 activity) {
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
		// The loading dialog is removed first, so the toast does not appear over it. Nothing is
		// stored on the activity.
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
