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
	 * Fills and shows the info dialog first; metadata loading starts only after it is shown.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.fillTrackInfo(item, listener);
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.loadMetadata(item.getKey());
	}
}
