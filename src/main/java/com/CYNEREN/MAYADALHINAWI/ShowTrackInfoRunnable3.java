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
		Audio145940.resetTrackInfoFields(activity);
		Audio145940.clearPendingTask(activity);
		activity.trackInfoTitle = item.getTitle();
		// Only title and url are filled; the other fields are set to empty strings, so none is
		// left holding an earlier track's value.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio145940.prepareTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
