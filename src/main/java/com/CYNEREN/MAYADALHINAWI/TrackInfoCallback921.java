/*
 * Shows track info for one item: removes dialog 3, resets the fields, takes title and description
 * from the item and artist, album and year from the info, then refreshes, sets showingTrackInfo,
 * cancels the load and shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback921 implements TrackInfoListener2 {
	final Audio145921 activity;
	final AudioItem item;

	TrackInfoCallback921(Audio145921 audio145921,
			AudioItem audioitem) {
		this.activity = audio145921;
		this.item = audioitem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.getTitle();

		// A null info still shows the dialog, with those three fields empty.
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
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.cancelTrackLoad();
		activity.showDialog(2);
	}
}
