package com.CYNEREN.MAYADALHINAWI;

/** Show track info. */

final class ShowTrackInfoRunnable3 implements Runnable {

	final Audio145940 activity;
	final AudioItem item;
	
	ShowTrackInfoRunnable3(Audio145940 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio145940.clearPendingTrackItem(activity);
		Audio145940.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Only title and description are filled; the other fields are set to empty strings, so none is
		// left holding an earlier track's value.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio145940.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
