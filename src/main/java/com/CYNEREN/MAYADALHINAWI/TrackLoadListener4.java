package com.CYNEREN.MAYADALHINAWI;

/**
 * Handles metadata loading for one item. On success, showTrackInfo is called with the item and its
 * metadata. On error, only codes -3 and -1 record the url in lastMetadataHtml.
 */
final class TrackLoadListener4 implements TrackLoadListener3 {
	
	final Audio145937 activity;
	final AudioItem audioItem;
	
	TrackLoadListener4(Audio145937 activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onLoaded(TrackMetadata metadata)
	{
		activity.showTrackInfo(audioItem, metadata);
	}
	
	@Override
	public final void onError(String url, int error)
	{
		String msg = "onError: " + error + " for: " + url;
		
		// Any code other than -3 or -1, such as -2, falls to default and changes nothing.
		switch (error) {
		case -3:
		case -1:
			activity.lastMetadataHtml = url;
			break;
		default:
			break;
		}
	}
}
