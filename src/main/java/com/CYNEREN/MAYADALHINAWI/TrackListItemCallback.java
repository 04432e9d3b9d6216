/*
 * Receives the outcome of a track metadata load for one item. On success it passes the data to
 * updateTrackInfo; on some errors it records the failing URL.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackListItemCallback implements TrackLoadListener3 {
	final Audio145948 activity;
	final AudioItem item;
    TrackListItemCallback(Audio145948 activity, AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
	
	@Override
	public final void onLoaded(TrackMetadata data) {
        activity.updateTrackInfo(item, data);
	}

	@Override
	public final void onError(String url, int output) {
        String message = "onError: " + output + " for: " + url;
        // Only codes -1 and -3 store the URL in lastBadHtml; every other code is ignored.
        switch (output) {
	        case -3: // Fall through
	        case -1: {
	            activity.lastBadHtml = url;
	            break;
	        }
	        default:
	        	break;
	    }
	}
}
