package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Reacts only to user drags. It seeks the service only when this activity's playlist is the one
 * playing, but the time text always follows the thumb.
 */
final class SeekBarListener15 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio145939 activity;
	
	SeekBarListener15(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, 
		boolean fromUser)
	{
		// setProgress calls made in code arrive with fromUser false, so they never cause a seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			
			activity.setCurrentTime(Audio145939.formatTime(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// No code
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// No code
	}
}
