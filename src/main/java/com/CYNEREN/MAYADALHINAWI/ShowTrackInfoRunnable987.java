package com.CYNEREN.MAYADALHINAWI;

/** Show track info. */

final class ShowTrackInfoRunnable987 implements Runnable {

	final Audio145987 activity;
	final AudioItem item;
	
	ShowTrackInfoRunnable987(Audio145987 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio145987.clearPendingTrackItem(activity);
		Audio145987.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Only title and description are filled; the other fields are set to empty strings, so none is
		// left holding an earlier track's value.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio145987.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
