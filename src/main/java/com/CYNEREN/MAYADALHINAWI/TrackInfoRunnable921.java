package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable921 implements Runnable {
	final Audio145921 activity;
	final AudioItem item;

	TrackInfoRunnable921(Audio145921 audio145921,
			AudioItem audioitem) {
		this.activity = audio145921;
		this.item = audioitem;
	}

	/**
	 * Shows the info dialog with only title and description. Every other field is blanked, and any
	 * running load is cancelled first.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.cancelTrackLoad();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
