package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in the track info dialog.
 */
final class TrackMetadataCallback929 implements TrackInfoListener2 {
	final Audio145929 activity;
	final AudioItem item;

	TrackMetadataCallback929(Audio145929 audio145929,
			AudioItem audioitem) {
		this.activity = audio145929;
		this.item = audioitem;
	}

	/**
	 * A null result leaves artist, album and year empty.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		activity.removeDialog(3);
		Audio145929.clearPendingTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();

		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio145929.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio145929.clearMetadataTask(activity);
		activity.showDialog(2);
	}
}
