package com.CYNEREN.MAYADALHINAWI;

/**
 * Applies freshly loaded metadata to the UI and shows the details dialog.
 */
final class TrackLoadedRunnable22 implements Runnable {
	final Audio145953 audio;
	final AudioItem item;
	final TrackMetadata loadResult;
	TrackLoadedRunnable22(Audio145953 activity, AudioItem item, TrackMetadata loadResult) {
		this.audio = activity;
		this.item = item;
		this.loadResult = loadResult;
	}

	public final void run() {
		// Order matters: dialog 3 goes, the metadata is applied and the scroll reset before
		// dialog 2 shows.
		this.audio.removeDialog(3);
		this.audio.setTrackInfo(this.item, this.loadResult);
		this.audio.trackInfoScrollY = 0;
		// Nothing shown here sets this flag back to false.
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
