package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item's own title and extra, clearing artist, album, year and
 * shoutcast.
 */
final class ResetTrackInfoTask implements Runnable {
	
	final Audio145937 activity;
	final AudioItem audioItem;
	
	ResetTrackInfoTask(Audio145937 activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		
		Audio145937.access$5000(activity);
		// Here access$5300 runs before the fields are reset, not after showingTrackInfo is set.
		Audio145937.access$5300(activity);
		
		activity.trackInfoTitle = audioItem.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = audioItem.getExtra();
		
		Audio145937.access$4600(activity);
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
