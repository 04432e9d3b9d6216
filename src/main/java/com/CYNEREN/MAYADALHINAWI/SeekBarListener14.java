/*
 * Seek bar listener that acts only on user drags: it seeks when this activity's playlist is
 * playing and always updates the time text.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener14 implements SeekBar.OnSeekBarChangeListener {
	final Audio145929 activity;

	SeekBarListener14(Audio145929 audio145929) {
		this.activity = audio145929;
	}

	public final void onProgressChanged(final SeekBar seekbar, final int position,
			final boolean isFromTouch) {
		// Ignoring non-touch changes keeps the updater's own setProgress calls from seeking.
		if (isFromTouch && (activity.audioService != null)) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(position);
			}

			// update the time display
			activity.setCurrentTime(Audio145929.formatTime(position));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekbar) {
		// nothing to do
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekbar) {
		// nothing to do
	}
}
