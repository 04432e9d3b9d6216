/*
 * Passes the loaded metadata for one item to the activity's postTrackInfo. On error codes -1 and
 * -3 it stores the error string in trackInfoHtml.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145909ItemLoadListener
	implements TrackLoadListener3
{
	final Audio145909 activity;
	final AudioItem item;

	Audio145909ItemLoadListener(Audio145909 audio145909instance, AudioItem audioitem)
	{
		activity = audio145909instance;
		item = audioitem;
	}

	@Override
	public final void onLoaded(TrackMetadata trackmetadata)
	{
		activity.postTrackInfo(item, trackmetadata);
	}

	@Override
	public final void onError(String s, int i)
	{
		String s2 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
		// Any other code returns at once, leaving trackInfoHtml as it was.
		switch(i)
		{
		default:
			return;

		case -1: 
		case -3: 
			// Each matching error overwrites whatever trackInfoHtml held before.
			activity.trackInfoHtml = s;
			return;
		}
	}
}
