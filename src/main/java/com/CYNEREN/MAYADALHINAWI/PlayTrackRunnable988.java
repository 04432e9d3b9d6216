package com.CYNEREN.MAYADALHINAWI;

/**
 * Replaces the progress dialog with the track info dialog for a loaded item.
 */
final class PlayTrackRunnable988 implements Runnable {

	final Audio145988 activity;
	final AudioItem item;
	final TrackMetadata result;
	
	PlayTrackRunnable988(Audio145988 activity, AudioItem item, TrackMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown, and showingTrackInfo is set before
		// showDialog(2).
		activity.removeDialog(3);
		Audio145988.setStreamTrackInfo(activity, item, result);
		Audio145988.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
