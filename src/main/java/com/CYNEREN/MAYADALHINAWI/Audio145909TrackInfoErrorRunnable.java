/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched; no track-info
 * field is touched.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class Audio145909TrackInfoErrorRunnable
	implements Runnable
{
	final Audio145909 activity;

	Audio145909TrackInfoErrorRunnable(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
