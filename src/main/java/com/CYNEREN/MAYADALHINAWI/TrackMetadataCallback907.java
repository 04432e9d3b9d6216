package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in Audio145907's track info dialog.
 */
final class TrackMetadataCallback907 implements TrackInfoListener2 {

	final Audio145907 activity;
	final AudioItem item;

	TrackMetadataCallback907(Audio145907 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year, so nothing from an earlier track remains.
		activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
		activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
		activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.metadataTask = null;
		activity.showDialog(2);
	}
}
