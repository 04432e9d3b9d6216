package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track info fields from a TrackInfo result and shows dialog 2 after removing dialog 3.
 */
final class TrackListMetadataListener implements MetadataListener {
	final TrackListActivity activity;
	final AudioItem item;
    TrackListMetadataListener(TrackListActivity activity, AudioItem item) {
    	this.activity = activity;
        this.item = item;
	}
	    
    @Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.initTrackLabels();
    	activity.trackInfoTitle = item.getTitle();
    	// A null trackInfo leaves artist, album and year as empty strings, so no earlier track's
    	// values remain.
    	if (trackInfo != null) {
    		activity.trackInfoArtist = trackInfo.getArtist();
    		activity.trackInfoAlbum = trackInfo.getAlbum();
    		activity.trackInfoYear = trackInfo.getYear();
    	} else {
    		activity.trackInfoArtist = "";
    		activity.trackInfoAlbum = "";
    		activity.trackInfoYear = "";
    	}
    	// The shoutcast field is always cleared. The extra field always takes the item
    	// description.
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoExtra = item.getDescription();
        activity.updateTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackLabels();
        activity.showDialog(2);
    }
}
