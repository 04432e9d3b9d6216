package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Class CancelTaskListenerAlt handles a cancelled track load task dialog */
final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a new cancel task listener
	 * 
	 * @param activity
	 *            the activity
	 */
	CancelTaskListenerAlt(Audio146013 activity) {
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
		// With no info task nothing happens, and the loading dialog stays.
		if (activity.infoTask != null) {
			// The task is cancelled before clearing, so no late result arrives once the task and
			// the pending item are cleared.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.gettingTrackItem = null;
			// close the track loading dialog
			activity.removeDialog(3);
		}
	}

}
