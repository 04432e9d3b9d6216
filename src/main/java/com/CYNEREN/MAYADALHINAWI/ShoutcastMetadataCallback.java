package com.CYNEREN.MAYADALHINAWI;

/**
 * Passes a live stream's station info to Audio145907 and records the urls whose page failed.
 */
final class ShoutcastMetadataCallback implements TrackLoadListener3 {

	final Audio145907 activity;
	final AudioItem item;

	ShoutcastMetadataCallback(Audio145907 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// A bad page (-1) or an HTTP error (-3) is not fetched again; other codes are ignored.
		if (errorCode == -1 || errorCode == -3)
			activity.lastBadHtml = url;
	}
}
