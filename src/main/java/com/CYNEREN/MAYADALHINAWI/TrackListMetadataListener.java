/*
 * Fills Audio145948's track info fields when track info arrives for one item. It then opens dialog
 * 2, after dropping dialog 3, the pending item and the metadata task.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackListMetadataListener implements TrackInfoListener2 {
	final Audio145948 activity;
	final AudioItem item;
    TrackListMetadataListener(Audio145948 activity, AudioItem item) {
    	this.activity = activity;
        this.item = item;
	}
	    
    @Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingItem = null;
    	activity.trackInfoTitle = item.getTitle();
    	// A null track info blanks artist, album and year instead of failing, so the dialog still
    	// opens with the title and description.
    	if (trackInfo != null) {
    		activity.trackInfoArtist = trackInfo.getArtist();
    		activity.trackInfoAlbum = trackInfo.getAlbum();
    		activity.trackInfoYear = trackInfo.getYear();
    	} else {
    		activity.trackInfoArtist = "";
    		activity.trackInfoAlbum = "";
    		activity.trackInfoYear = "";
    	}
    	// The shoutcast field is always cleared. The description field always takes the item
    	// description.
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.getDescription();
        // The scroll position starts at the top for each newly shown track.
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.metadataTask = null;
        activity.showDialog(2);
    }
}
