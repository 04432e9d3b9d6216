/*
 * Swaps dialog 3 for dialog 2 with no fetched metadata; the metadata task and the pending item are
 * dropped before the fields are filled.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145910ShowTrackInfoRunnable
	implements Runnable
{
	final Audio145910 activity;
	final AudioItem item;

	Audio145910ShowTrackInfoRunnable(Audio145910 audio145910instance, AudioItem audioitem)
	{
		activity = audio145910instance;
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
		// Resetting the offset to 0 makes any later scroll to trackInfoScrollY land at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
