/*
 * Replaces dialog 3 with dialog 2 for one item without any fetched metadata; unlike the info
 * callback, it clears the metadata task before it fills the fields.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145909ShowTrackInfoRunnable
	implements Runnable
{
	final Audio145909 activity;
	final AudioItem item;

	Audio145909ShowTrackInfoRunnable(Audio145909 audio145909instance, AudioItem audioitem)
	{
		activity = audio145909instance;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with only the item's title and description. Every other field is set empty.
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.metadataTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The scroll offset is reset to 0, so any later scroll to trackInfoScrollY lands at the
		// top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
