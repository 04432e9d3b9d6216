/*
 * Turns user drags of Audio145948's seek bar into seeks on the audio service and updates to the
 * time label. Changes that do not come from the user are ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class TrackListSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio145948 activity;
    TrackListSeekListener(Audio145948 activity) {
    	this.activity = activity;
    }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (activity.audioService != null)) {
            // Seeks only when the activity's playlist is the one playing; the label below still
            // follows the thumb either way.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
