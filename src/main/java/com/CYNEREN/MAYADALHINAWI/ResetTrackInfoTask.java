/*
 * Shows dialog 2 for an item with only its title and description. Dialog 3 is removed, and the
 * pending item and task are dropped.
 */
package com.CYNEREN.MAYADALHINAWI;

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
		
		activity.pendingItem = null;
		// Here infoTask is cleared before the fields are reset, not after showingTrackInfo is set.
		activity.infoTask = null;
		
		activity.trackInfoTitle = audioItem.getTitle();
		// Artist, album, year and shoutcast are blanked so that nothing from an earlier item
		// shows.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.getDescription();
		
		// Reset to 0 so the restored scroll offset starts at the top.
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
