/*
 * Carries one item and its fetched metadata to run, where applyTrackInfo fills the track-info
 * fields before dialog 2 opens with scroll offset 0 and showingTrackInfo set.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145910PlaybackStartRunnable
	implements Runnable
{
	final Audio145910 activity;
	final AudioItem item;
	final TrackMetadata result;

	Audio145910PlaybackStartRunnable(Audio145910 audio145910instance, AudioItem audioitem, TrackMetadata trackmetadata)
	{
		activity = audio145910instance;
		item = audioitem;
		result = trackmetadata;
	}

	@Override
	public final void run()
	{
		// Closes dialog 3, then fills and shows dialog 2.
		activity.removeDialog(3);
		activity.applyTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
