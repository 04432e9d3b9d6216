package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track info fields from the item alone and shows the info dialog.
 */
final class PlaylistTrackInfoApplier implements Runnable {
	/**
	 * Dialog 3 is removed and the timeout and task cleared before anything else, so dialog 3 is
	 * gone when dialog 2 shows.
	 */
	final Audio145951 audio;
	final AudioItem item;
	PlaylistTrackInfoApplier(Audio145951 activity, AudioItem item) {
		this.audio = activity;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		this.audio.pendingTrackInfoItem = null;
		this.audio.metadataTask = null;
		
		this.audio.trackInfoTitle = this.item.getTitle();
		// Artist, album, year and shoutcast are blanked so values from an earlier track do not
		// remain.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
