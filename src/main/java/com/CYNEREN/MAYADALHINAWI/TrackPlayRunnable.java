package com.CYNEREN.MAYADALHINAWI;

/**
 * Class TrackPlayRunnable shows the track information for a loaded track
 * source on the main thread
 */
final class TrackPlayRunnable implements Runnable {

	/** The activity instance */
	final Audio146013 activity;

	/** The audio item to be played */
	final AudioItem item;

	/** The source for playing the track */
	final TrackMetadata source;

	/**
	 * Instantiates a new track play runnable
	 * 
	 * @param activity
	 *            the activity
	 * @param item
	 *            the audio item
	 * @param source
	 *            the source for playing the audio item
	 */
	TrackPlayRunnable(Audio146013 activity, AudioItem item,
			TrackMetadata source) {
		this.activity = activity;
		this.item = item;
		this.source = source;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// close the track loading dialog
		activity.removeDialog(3);
		// Fields are filled and the scroll offset reset before the dialog is shown.
		activity.showTrackMetadata(item, source);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// show the track information dialog
		activity.showDialog(2);
	}

}
