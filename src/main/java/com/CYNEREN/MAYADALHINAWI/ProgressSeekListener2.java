/*
 * Turns seek bar drags into seeks. For user changes with a bound service, it seeks only when
 * isPlayingPlaylist is true, but it always updates the time label.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio145920 activity;

    ProgressSeekListener2(Audio145920 audio145920) {
        this.activity = audio145920;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // z is false for setProgress calls such as ProgressUpdateRunnable8's, so those updates
        // never seek the track.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(i);
            }
            this.activity.setCurrentTime(TimeFormatter.format(i));
        }
    }
}
