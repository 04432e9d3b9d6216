package com.CYNEREN.MAYADALHINAWI;

/**
 * Class TrackLoadListener011 passes a loaded station info on to the activity and
 * remembers the source of a failed load
 */
final class TrackLoadListener011 implements TrackLoadListener3 {

	/** The activity instance */
	final Audio146011 activity;
	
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
	TrackLoadListener011(Audio146011 activity, AudioItem item) {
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
		// Shows this listener's item with the station info the loader reports ready.
		activity.showTrackInfo(item, source);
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

		// Only error codes -3 and -1 record the failed source in lastBadHtml. Every other code
		// leaves the activity untouched.
		switch (error) {
		case -3:
		case -1:
			// remember the source that failed to load
			activity.lastBadHtml = html;
			break;
		default:
			break;
		}
	}

}
