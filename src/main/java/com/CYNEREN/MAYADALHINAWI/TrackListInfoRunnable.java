package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item title and description. Artist, album, year and shoutcast are
 * blanked so nothing from an earlier track remains.
 */
final class TrackListInfoRunnable implements Runnable {
	final TrackListActivity activity;
	final AudioItem item;
    TrackListInfoRunnable(TrackListActivity activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.initTrackLabels();
    	activity.resetTrackLabels();
    	activity.trackInfoTitle = item.getTitle();
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoExtra = item.getDescription();
        activity.updateTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
