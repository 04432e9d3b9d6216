/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, leaving
 * every track-info field unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class Audio145910TrackInfoErrorRunnable
	implements Runnable
{
	final Audio145910 activity;

	Audio145910TrackInfoErrorRunnable(Audio145910 audio145910instance)
	{
		activity = audio145910instance;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
