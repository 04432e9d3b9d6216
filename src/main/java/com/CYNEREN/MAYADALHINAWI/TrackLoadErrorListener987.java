/*
 * Passes a live stream's station info for one AudioItem on to Audio145987.postTrackInfo. On error
 * codes -1 and -3 it also records the failing url in the activity's lastRequestedHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * ``TrackLoadListener3`` implementation binding a specific
 * ``AudioItem`` to a title-fetch callback.
 */

final class TrackLoadErrorListener987 implements TrackLoadListener3 {

	final Audio145987 activity;
	final AudioItem item;
	
	TrackLoadErrorListener987(Audio145987 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(TrackMetadata result) {
		Audio145987.postTrackInfo(activity, item, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		final StringBuilder error = new StringBuilder();
		error.append("onError: ").append(errorCode).append(" for: ").append(url);
		// Only codes -1 and -3 write lastRequestedHtml; any other code leaves its earlier value in
		// place.
		switch (errorCode) {
		case -1:
			activity.lastRequestedHtml = url;
			break;
		case -3:
			activity.lastRequestedHtml = url;
			break;
		}
	}
}
