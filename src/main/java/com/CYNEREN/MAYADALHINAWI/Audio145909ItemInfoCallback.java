/*
 * Receives the track info for one item, closes dialog 3, fills the activity's track-info fields
 * from the item and the result, and then opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145909ItemInfoCallback
	implements TrackInfoListener2
{
	final Audio145909 activity;
	final AudioItem item;

	Audio145909ItemInfoCallback(Audio145909 audio145909instance, AudioItem audioitem)
	{
		activity = audio145909instance;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
		if(trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// With metadataTask cleared, a later cancel through the cancel listener finds no task to
		// stop.
		activity.metadataTask = null;
		activity.showDialog(2);
	}
}
