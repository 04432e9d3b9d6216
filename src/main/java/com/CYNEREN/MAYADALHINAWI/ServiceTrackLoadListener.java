package com.CYNEREN.MAYADALHINAWI;

/**
 * Handles metadata loading for one item. A success is handed to postTrackInfo. A failure records
 * the url in lastHtml only for error codes -3 and -1, and every other code is ignored.
 */
final class ServiceTrackLoadListener implements TrackLoadListener3 {
	
	final Audio145939 activity;
	final AudioItem audioItem;
	
	ServiceTrackLoadListener(Audio145939 activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onLoaded(TrackMetadata metadata)
	{
		Audio145939.postTrackInfo(activity, audioItem, metadata);
	}
	
	@Override
	public final void onError(String url, int error)
	{
		String msg = "onError: " + error + " for: " + url;
		
		// For example, error -1 for some url stores that url, while error -2 leaves lastHtml
		// unchanged.
		switch (error) {
		case -3:
		case -1:
			activity.lastHtml = url;
			break;
		default:
			break;
		}
	}
}
