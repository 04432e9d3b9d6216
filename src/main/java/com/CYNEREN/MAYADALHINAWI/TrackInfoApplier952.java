/*
 * Runs for Audio145952 when only the item itself is available. It removes dialog 3, cancels the
 * timeout and clears the info task before filling fields.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track info fields from the item alone and shows the info dialog.
 */
final class TrackInfoApplier952 implements Runnable {
	final Audio145952 audio;
	final AudioItem item;
	TrackInfoApplier952(Audio145952 activity, AudioItem item) {
		this.audio = activity;
		this.item = item;
	}

	public final void run() {
		this.audio.removeDialog(3);
		this.audio.cancelInfoTimeout();
		this.audio.clearInfoTask();
		
		this.audio.infoTitle = this.item.getTitle();
		// Album, artist, genre and extra are blanked so values from an earlier track do not
		// remain.
		this.audio.infoAlbum = "";
		this.audio.infoArtist = "";
		this.audio.infoGenre = "";
		this.audio.infoExtra = "";
		this.audio.infoDescription = this.item.getDescription();
		// Views are refreshed before dialog 2 shows, so it opens with the new values.
		this.audio.updateTrackInfoViews();
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
