/*
 * Turns user drags on Audio145953's seek bar into seeks when isPlayingPlaylist holds. The time
 * label follows every user drag while the service is bound.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio145953 activity;
	SeekProgressListener2(Audio145953 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		// Changes not made by the user, or made with no service bound, are ignored.
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingPlaylist()) {
				this.activity.audioService.seekTo(value);
			}
			this.activity.setCurrentTime(TimeFormatter.format(value));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
