package com.CYNEREN.MAYADALHINAWI;

final class PlayTrackRunnable5 implements Runnable {
	
	final Audio145939 activity;
	final AudioItem audioItem;
	final TrackMetadata metadata;
	
	PlayTrackRunnable5(Audio145939 activity, AudioItem audioItem, 
		TrackMetadata track)
	{
		this.activity = activity;
		this.audioItem = audioItem;
		metadata = track;
	}
	
	@Override
	public final void run()
	{
		// Removes dialog 3, fills track info from the item and metadata, and shows dialog 2.
		activity.removeDialog(3);
		
		Audio145939.fillTrackInfo(activity, audioItem, metadata);
		
		Audio145939.clearTrackInfoScrollY(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
