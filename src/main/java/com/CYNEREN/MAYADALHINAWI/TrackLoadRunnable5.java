/*
 * Runnable holding an item and its metadata; running it removes dialog 3, fills the track info
 * through Audio145929.fillTrackInfo, resets the saved scroll, sets showingTrackInfo and shows
 * dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadRunnable5 implements Runnable {
	final Audio145929 activity;
	final AudioItem item;
	final TrackMetadata listener;

	TrackLoadRunnable5(Audio145929 audio145929,
			AudioItem audioitem, TrackMetadata trackmetadatalistener) {
		this.activity = audio145929;
		this.item = audioitem;
		this.listener = trackmetadatalistener;
	}

	/**
	 * Fills and shows the info dialog.
	 */
	public final void run() {
		activity.removeDialog(3);
		Audio145929.fillTrackInfo(activity, item, listener);
		Audio145929.resetTrackInfoScroll(activity);
		// The flag is set before showDialog(2), so it is already true while the dialog is created.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
