package com.CYNEREN.MAYADALHINAWI;

/**
 * Class TrackLoadListenerAlt passes a loaded track source on to the activity
 * and remembers the source of a failed load
 */
final class TrackLoadListenerAlt implements TrackLoadListener3 {

	/** The activity instance */
	final Audio146013 activity;

	/** The audio item to be loaded */
	final AudioItem item;

	/**
	 * Instantiates a new track load listener
	 * 
	 * @param activity
	 *            the activity
	 * @param item
	 *            the audio item to be loaded
	 */
	TrackLoadListenerAlt(Audio146013 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.CYNEREN.MAYADALHINAWI.TrackLoadListener3#onLoaded(com.CYNEREN.
	 * MAYADALHINAWI.TrackMetadata)
	 */
	@Override
	public void onLoaded(TrackMetadata source) {
		// Shows the listener's item with the metadata the loader reports ready.
		activity.postTrackInfo(item,source);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.CYNEREN.MAYADALHINAWI.TrackLoadListener3#onError(java.lang.String,
	 * int)
	 */
	@Override
	public void onError(String html, int error) {
		// The built message is not passed anywhere from this method.
		String message = "onError: " + error + " for: " + html;
		// Only error codes -3 and -1 record the failed source in lastBad7Html. Other codes are
		// ignored.
		switch (error) {
		case -3:
		case -1:
			// remember the source that failed to load
			activity.lastBad7Html = html;
			break;
		default:
			break;
		}
	}

}
