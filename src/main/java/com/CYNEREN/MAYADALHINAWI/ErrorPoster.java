package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145907's track info dialog with the item's own title and description only, when
 * its file could not be read.
 */
final class ErrorPoster implements Runnable {

	final Audio145907 activity;
	final AudioItem item;

	ErrorPoster(Audio145907 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
