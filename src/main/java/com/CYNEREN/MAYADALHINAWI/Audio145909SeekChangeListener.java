/*
 * Acts only on drags by the user, so programmatic progress changes are ignored. The time label
 * follows the thumb, and the service seeks only while it plays this screen's playlist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class Audio145909SeekChangeListener
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Audio145909 activity;

	Audio145909SeekChangeListener(Audio145909 audio145909instance)
	{
		activity = audio145909instance;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		if(!flag)
			return;
		if(activity.audioService != null)
		{
			if(activity.isPlayingPlaylist())
				activity.audioService.seekTo(i);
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
