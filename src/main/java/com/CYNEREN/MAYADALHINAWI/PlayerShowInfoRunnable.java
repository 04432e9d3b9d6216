/*
 * Runs with one item and its metadata, handing both to applyTrackMetadata before the info dialog
 * opens.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Removes dialog 3, fills and shows the info as dialog 2.
 */
final class PlayerShowInfoRunnable implements Runnable {
	final Audio145950 activity;
    final AudioItem item;
    final TrackMetadata data;
    PlayerShowInfoRunnable(Audio145950 activity, AudioItem item, TrackMetadata data) {
    	this.activity = activity;
        this.item = item;
        this.data = data;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.applyTrackMetadata(item, data);
        // The scroll position starts at 0, so a newly shown track does not keep the previous
        // offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
