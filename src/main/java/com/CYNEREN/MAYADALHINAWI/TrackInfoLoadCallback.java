package com.CYNEREN.MAYADALHINAWI;

/** Track-info fetch callbacks. */

final class TrackInfoLoadCallback implements TrackInfoListener2 {

	final Audio145940 activity;
	final AudioItem item;
	
	TrackInfoLoadCallback(Audio145940 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		// Dialog 3 is removed and the pending item cleared first; every field is set below, so no
		// value from an earlier track reaches dialog 2.
		activity.removeDialog(3);
		Audio145940.clearPendingTrackItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year as empty strings.
		if (result != null) {
			activity.trackInfoArtist = result.getArtist();
			activity.trackInfoAlbum = result.getAlbum();
			activity.trackInfoYear = result.getYear();				
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio145940.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio145940.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
