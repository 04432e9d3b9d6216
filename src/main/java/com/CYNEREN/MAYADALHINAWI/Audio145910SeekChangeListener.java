/*
 * Turns seek bar drags by the user into seeks on the playback service, but only while this
 * screen's playlist is the one playing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class Audio145910SeekChangeListener
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Audio145910 activity;

	Audio145910SeekChangeListener(Audio145910 audio145910instance)
	{
		activity = audio145910instance;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// Programmatic setProgress calls, such as those from the progress updater, arrive with
		// flag false and are ignored, so they trigger no seek.
		if(!flag)
			return;
		if(activity.audioService != null)
		{
			if(activity.isPlayingPlaylist())
				activity.audioService.seekTo(i);
			// The label follows the drag even when no seek is made.
			activity.setTimeCurrent(TimeFormatter.format(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
