package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Seeks the playback service when the user drags Audio145989's seek bar.
 */
final class SeekBarListener989 implements SeekBar.OnSeekBarChangeListener {
    final Audio145989 activity;

    SeekBarListener989(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, so setProgress calls from code never seek.
        if (fromUser && activity.audioService != null) {
            // When this playlist is not the one playing, only the time label follows the thumb.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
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
