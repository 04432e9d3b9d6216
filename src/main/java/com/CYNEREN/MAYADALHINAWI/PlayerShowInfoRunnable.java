package com.CYNEREN.MAYADALHINAWI;

/**
 * Removes dialog 3, fills and shows the info as dialog 2, then requests art for the item's URL.
 */
final class PlayerShowInfoRunnable implements Runnable {
	final PlayerActivity activity;
    final AudioItem item;
    final TrackMetadata data;
    PlayerShowInfoRunnable(PlayerActivity activity, AudioItem item, TrackMetadata data) {
    	this.activity = activity;
        this.item = item;
        this.data = data;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.initTrackInfo(item, data);
        activity.updateTrackInfo();
        // Set before showDialog so the flag is true once dialog 2 is up.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.requestTrackArt(item.getUrl());
    }
}
