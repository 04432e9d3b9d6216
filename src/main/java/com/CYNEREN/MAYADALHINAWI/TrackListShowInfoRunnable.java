package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills and pushes the track info before showing dialog 2, after removing dialog 3. Art for the
 * item's URL is requested last.
 */
final class TrackListShowInfoRunnable implements Runnable {
	final TrackListActivity activity;
    final AudioItem item;
    final TrackMetadata data;
    TrackListShowInfoRunnable(TrackListActivity activity, AudioItem item, TrackMetadata data) {
    	this.activity = activity;
        this.item = item;
        this.data = data;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.initTrackInfo(item, data);
        activity.updateTrackInfo();
        // The flag is set before showDialog, so it already reads true when dialog 2 appears.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.requestTrackArt(item.getUrl());
    }
}
