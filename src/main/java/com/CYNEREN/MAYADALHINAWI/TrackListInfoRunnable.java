/*
 * Opens dialog 2 for an item using only its own title and description. It drops dialog 3, the
 * pending item and the metadata task, blanks the remaining info fields and resets the scroll
 * position.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackListInfoRunnable implements Runnable {
	final Audio145948 activity;
	final AudioItem item;
    TrackListInfoRunnable(Audio145948 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
        
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
    	activity.metadataTask = null;
    	activity.trackInfoTitle = item.getTitle();
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
