package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Forwards user-driven seek-bar drags to ``AudioService`` and updates
 * the current-time label live. Programmatic {@code setProgress()} calls
 * pass {@code fromUser == false} and are ignored.
 */

final class SeekListener988 implements SeekBar.OnSeekBarChangeListener {

	final Audio145988 activity;
	
	SeekListener988(Audio145988 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (activity.audioService != null) {
				// Seeking reaches the service only while it plays this playlist; the time label
				// follows the drag either way once a service is bound.
				if (activity.isPlayingThisPlaylist()) {
					activity.audioService.seekTo(progress);				
				}
				activity.setCurrentTime(Audio145988.formatTime(progress));
			}
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
