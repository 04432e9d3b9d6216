/*
 * Turns user drags of the Audio145950 seek bar into seeks on the audio service and updates to the
 * time label. Progress changes that do not come from the user are ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio145950 activity;
	PlayerSeekListener(Audio145950 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (activity.audioService != null)) {
            // Seeks only when the activity's playlist is the one being played, so dragging here
            // cannot move another playlist's track.
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label tracks the thumb even when another playlist is playing.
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
