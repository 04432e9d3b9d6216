/*
 * Sets the seek bar and the current-time label from the playback position, then reposts
 * activity.progressUpdater after 1000 ms while the service is playing, so the loop ends once
 * playback stops.
 */
package com.CYNEREN.MAYADALHINAWI;

final class Audio145909ProgressUpdater
	implements Runnable
{
	final Audio145909 activity;

	Audio145909ProgressUpdater(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void run()
	{
		if(activity.audioService == null)
			return;
		if(activity.seekBar != null)
		{
			int position = activity.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
			// formatted time.
			if(position != -1)
			{
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent(TimeFormatter.format(position));
			} else
			{
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent("0:00");
			}
			if(activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		} else
		{
			String tag = Audio145909.class.getSimpleName();
		}
	}
}
