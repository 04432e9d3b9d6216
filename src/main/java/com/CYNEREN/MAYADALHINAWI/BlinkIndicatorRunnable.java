package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

/** Class BlinkIndicatorRunnable blinks the current time view */
final class BlinkIndicatorRunnable implements Runnable {

	/** The activity instance */
	final Audio146013 activity;
	
	/**
	 * Instantiates a new runnable
	 * 
	 * @param activity
	 *            the activity
	 */
	BlinkIndicatorRunnable(Audio146013 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Nothing happens, and playOnStart is not flipped, while the time view is absent.
		if (activity.timeCurrent != null) {
			if (activity.playOnStart) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// playOnStart flips on each run, so successive runs alternate the view between visible
			// and invisible.
			activity.playOnStart = !activity.playOnStart;
		}
	}

}
