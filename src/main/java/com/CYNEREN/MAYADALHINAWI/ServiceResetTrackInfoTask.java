package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item's title and extra, clearing the other track fields.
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
		
		Audio145939.access$5000(activity);
		// access$5300 runs here before the fields are reset.
		Audio145939.access$5300(activity);
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = item.getExtra();
		
		Audio145939.access$4600(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
