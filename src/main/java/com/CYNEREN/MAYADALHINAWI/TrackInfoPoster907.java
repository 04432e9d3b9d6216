package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows Audio145907's track info dialog with a fetched result, once the lookup has finished.
 */
final class TrackInfoPoster907 implements Runnable {

	final Audio145907 activity;
	final AudioItem item;
	final TrackMetadata metadata;

	TrackInfoPoster907(Audio145907 activity, AudioItem item, TrackMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		// The progress dialog is removed and the fields filled before the info dialog shows.
		activity.removeDialog(3);
		activity.setStreamTrackInfo(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
