/*
 * Runnable that, when run on the Audio145909 activity, passes the stored item and metadata to
 * applyTrackInfo and then shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145909PlaybackStartRunnable
	implements Runnable
{
	final Audio145909 activity;
	final AudioItem item;
	final TrackMetadata result;

	Audio145909PlaybackStartRunnable(Audio145909 audio145909instance, AudioItem audioitem, TrackMetadata trackmetadata)
	{
		activity = audio145909instance;
		item = audioitem;
		result = trackmetadata;
	}

	@Override
	public final void run()
	{
		// Closes dialog 3, then fills and shows dialog 2.
		activity.removeDialog(3);
		activity.applyTrackInfo(item, result);
		// The scroll offset and flag are set before showDialog, because showDialog builds and
		// prepares the dialog at once and so reads the new values.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
