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
		// Removes dialog 3, fills track info from the item and metadata, shows dialog 2, and only
		// then calls access$4100 with the item's path.
		activity.removeDialog(3);
		
		Audio145939.access$3200(activity, audioItem, metadata);
		
		Audio145939.access$4600(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		
		Audio145939.access$4100(activity, audioItem.getPath());
	}
}
