package com.CYNEREN.MAYADALHINAWI;

/**
 * Applies freshly loaded metadata to the UI and shows the details dialog.
 */
final class TrackLoadedRunnable4 implements Runnable {
	final Audio145952 audio;
	final AudioItem item;
	final TrackMetadata loadResult;
	TrackLoadedRunnable4(Audio145952 activity, AudioItem item, TrackMetadata loadResult) {
		this.audio = activity;
		this.item = item;
		this.loadResult = loadResult;
	}

	public final void run() {
		// Order matters: dialog 3 goes, the metadata is applied and the views updated before
		// dialog 2 shows.
		this.audio.removeDialog(3);
		this.audio.applyTrackMetadata(this.item, this.loadResult);
		this.audio.updateTrackInfoViews();
		// ResetLoadingOnCancel2 and ResetLoadingOnClick2 set this back to false.
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
