package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Seeks Audio145907's track when the user drags the seek bar.
 */
final class SeekBarListener907 implements SeekBar.OnSeekBarChangeListener {

	final Audio145907 activity;

	SeekBarListener907(Audio145907 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act. The service is seeked only for the playlist it is playing, while
		// the time label follows the thumb either way.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
