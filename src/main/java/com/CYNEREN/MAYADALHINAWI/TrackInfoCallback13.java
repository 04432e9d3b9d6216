/*
 * Handles track info for the stored item on Audio145952. It removes dialog 3, cancels the timeout,
 * fills the info fields and shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback13 implements TrackInfoListener2 {
	final Audio145952 audio;
	final AudioItem item;
	TrackInfoCallback13(Audio145952 activity, AudioItem item) {
		this.audio = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		this.audio.removeDialog(3);
		this.audio.cancelInfoTimeout();
		this.audio.infoTitle = this.item.getTitle();
		// A null result blanks artist, album and genre. infoGenre takes the result's year value.
		if (result != null) {
			this.audio.infoArtist = result.getArtist();
			this.audio.infoAlbum = result.getAlbum();
			this.audio.infoGenre = result.getYear();
		} else {
			this.audio.infoArtist = "";
			this.audio.infoAlbum = "";
			this.audio.infoGenre = "";
		}
		this.audio.infoExtra = "";
		this.audio.infoDescription = this.item.getDescription();
		this.audio.updateTrackInfoViews();
		this.audio.showingTrackInfo = true;
		// The info task is cleared only after the fields and views are set, just before dialog 2
		// opens.
		this.audio.clearInfoTask();
		this.audio.showDialog(2);
	}
}
