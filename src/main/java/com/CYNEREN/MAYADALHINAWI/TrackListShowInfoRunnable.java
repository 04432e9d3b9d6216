/*
 * Runs with one item and its loaded metadata, letting fillTrackInfo set the info fields before the
 * dialog opens.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills and pushes the track info before showing dialog 2, after removing dialog 3.
 */
final class TrackListShowInfoRunnable implements Runnable {
	final Audio145948 activity;
    final AudioItem item;
    final TrackMetadata data;
    TrackListShowInfoRunnable(Audio145948 activity, AudioItem item, TrackMetadata data) {
    	this.activity = activity;
        this.item = item;
        this.data = data;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, data);
        // The scroll position resets to 0 so each shown track opens at the top, and the showing
        // flag is set before dialog 2 is requested.
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
