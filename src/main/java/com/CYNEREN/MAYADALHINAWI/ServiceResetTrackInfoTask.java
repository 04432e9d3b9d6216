package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item's title and description, clearing the other track fields.
 */
final class ServiceResetTrackInfoTask implements Runnable {
	
	final Audio145939 activity;
	final AudioItem item;
	
	ServiceResetTrackInfoTask(Audio145939 Test, AudioItem station)
	{
		activity = Test;
		item = station;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		
		Audio145939.clearPendingTrackInfoItem(activity);
		// The task is cleared here before the fields are reset.
		Audio145939.clearTrackInfoTask(activity);
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio145939.clearTrackInfoScrollY(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
