package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/** Class SeekBarProgressListener listens for the seek bar progress */
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a seek bar progress listener
	 * 
	 * @param activity
	 *            the activity
	 */
	SeekBarProgressListener(Audio146013 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
	 * .widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act. Progress set by code, such as the periodic updater, is ignored
		// here.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				// Seeking happens only while this activity's playlist is playing. The time label
				// is updated either way.
				activity.audioService.seekTo(progress);
			}
			// The label shows the dragged position even when no seek was made.
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
	 * .widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
	 * .widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

}
