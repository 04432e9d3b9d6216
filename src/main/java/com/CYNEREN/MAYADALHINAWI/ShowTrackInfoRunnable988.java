package com.CYNEREN.MAYADALHINAWI;

/** Show track info. */

final class ShowTrackInfoRunnable988 implements Runnable {

	final Audio145988 activity;
	final AudioItem item;
	
	ShowTrackInfoRunnable988(Audio145988 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio145988.clearPendingTrackItem(activity);
		Audio145988.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Only title and description are filled; the other fields are set to empty strings, so none is
		// left holding an earlier track's value.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio145988.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
