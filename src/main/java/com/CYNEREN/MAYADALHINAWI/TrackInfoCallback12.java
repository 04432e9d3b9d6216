package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track info fields from a lookup result for one item and opens dialog 2. Dialog 3 is
 * removed, and the pending item and infoTask are cleared.
 */
final class TrackInfoCallback12 implements TrackInfoListener2 {
	
	final Audio145937 activity;
	final AudioItem audioItem;
	
	TrackInfoCallback12(Audio145937 activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown. Title and description always come from the item,
		// never from the lookup result.
		activity.removeDialog(3);
		
		activity.pendingItem = null;
		
		activity.trackInfoTitle = audioItem.getTitle();
		
		// When the lookup returns null, artist, album and year become empty strings rather than
		// keeping earlier values.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		// Shoutcast is blanked and the scroll offset reset to 0 for every result.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = audioItem.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// infoTask is cleared after showingTrackInfo is set, right before the dialog is shown.
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
