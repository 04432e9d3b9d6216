package com.CYNEREN.MAYADALHINAWI;

/**
 * Class TrackInfoCallbackAlt fills in and shows the track information once the
 * track info has been loaded
 */
final class TrackInfoCallbackAlt implements TrackInfoListener2 {

	/** The activity instance */
	final Audio146013 activity;

	/** The audio item */
	final AudioItem item;

	/**
	 * Instantiates a new track information callback
	 * 
	 * @param activity
	 *            the activity
	 * @param item
	 *            the audio item
	 */
	TrackInfoCallbackAlt(Audio146013 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.CYNEREN.MAYADALHINAWI.TrackInfoListener2#onTrackInfo(com.CYNEREN.
	 * MAYADALHINAWI.TrackInfo)
	 */
	@Override
	public void onTrackInfo(TrackInfo info) {
		// close the track loading dialog
		activity.removeDialog(3);
		// The pending item is cleared before the new track's fields are filled and the scroll
		// offset is reset.
		activity.gettingTrackItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null info is allowed. Artist, album and year then become empty strings.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is always blanked for a loaded track.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		// The flag is set before the dialog is shown so the two agree.
		activity.showingTrackInfo = true;
		activity.infoTask = null;
		// show the track information dialog
		activity.showDialog(2);
	}

}
