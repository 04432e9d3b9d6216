package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/** Class ScrollToPositionRunnableAlt sets the track info scroll position */
final class ScrollToPositionRunnableAlt implements Runnable {

	/** The activity instance */
	final Audio146013 activity;

	/** The view in which to scroll */
	final ScrollView view;

	/**
	 * Instantiates a new runnable
	 * 
	 * @param activity
	 *            the activity
	 * @param view
	 *            the view in which to scroll
	 */
	ScrollToPositionRunnableAlt(Audio146013 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The saved vertical offset is restored. x is always 0.
		view.scrollTo(0, activity.trackInfoScrollY);
	}

}
