package com.CYNEREN.MAYADALHINAWI;

/**
 * Class TrackInfoUpdaterAlt shows the track information without any loaded
 * track info
 */
final class TrackInfoUpdaterAlt implements Runnable {

	/** The activity instance */
	final Audio146013 activity;

	/** The audio item */
	final AudioItem item;

	/**
	 * Instantiates a new track info updater
	 * 
	 * @param activity
	 *            the activity
	 * @param item
	 *            the audio item
	 */
	TrackInfoUpdaterAlt(Audio146013 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// close the track loading dialog
		activity.removeDialog(3);
		// Same sequence as the loaded-info path, but artist, album, year and shoutcast are always
		// empty.
		activity.gettingTrackItem = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		// The flag goes up before showDialog so the shown state matches the dialog.
		activity.showingTrackInfo = true;
		// show the track information dialog
		activity.showDialog(2);
	}

}
