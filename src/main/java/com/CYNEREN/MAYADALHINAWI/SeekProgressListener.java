/*
 * Turns user drags on Audio145952's seek bar into service seeks, only while the current playlist
 * plays. The time label follows the drag either way.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
	final Audio145952 activity;
	SeekProgressListener(Audio145952 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code, such as the periodic update, has fromUser false and is ignored.
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingCurrentPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}
			this.activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
