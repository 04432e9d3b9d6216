package com.CYNEREN.MAYADALHINAWI;

/** Track-info fetch callbacks. */

final class TrackInfoLoadCallback987 implements TrackInfoListener2 {

	final Audio145987 activity;
	final AudioItem item;
	
	TrackInfoLoadCallback987(Audio145987 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		// Dialog 3 is removed and the pending item cleared first; every field is set below, so no
		// value from an earlier track reaches dialog 2.
		activity.removeDialog(3);
		Audio145987.clearPendingTrackItem(activity);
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
		Audio145987.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio145987.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
