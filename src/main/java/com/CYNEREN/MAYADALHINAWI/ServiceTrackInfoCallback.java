package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a track info lookup result for one item and shows it in dialog 2. Artist, album and
 * year come from the result when there is one, or are blanked when it is null.
 */
final class ServiceTrackInfoCallback implements TrackInfoListener2 {
	
	final Audio145939 activity;
	final AudioItem item;
	
	ServiceTrackInfoCallback(Audio145939 playlistactivity, AudioItem station)
	{
		activity = playlistactivity;
		item = station;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Dialog 3 is removed before dialog 2 is shown. Title and description always come from the
		// item, not from info.
		activity.removeDialog(3);
		
		Audio145939.clearPendingTrackInfoItem(activity);
		
		activity.trackInfoTitle = item.getTitle();
		
		// A null result still opens the dialog, with empty artist, album and year instead of
		// failing.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		// The shoutcast field is always blanked on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio145939.clearTrackInfoScrollY(activity);
		
		activity.showingTrackInfo = true;
		// The task reference is cleared just before showDialog, after all fields are filled.
		Audio145939.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
