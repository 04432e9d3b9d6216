package com.CYNEREN.MAYADALHINAWI;

import android.widget.ScrollView;

/** Class ScrollToPositionRunnable6 sets the track info scroll position */
final class ScrollToPositionRunnable6 implements Runnable {

	/** The activity instance */
	final Audio146011 activity;
	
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
	ScrollToPositionRunnable6(Audio146011 activity, ScrollView view) {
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
