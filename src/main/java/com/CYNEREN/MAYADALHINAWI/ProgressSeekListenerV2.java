/*
 * Turns user drags on the seek bar into seeks. With a bound service, it seeks only while
 * isPlayingPlaylist is true and always refreshes the label via Audio145921.formatTime.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListenerV2 implements SeekBar.OnSeekBarChangeListener {
    final Audio145921 activity;

    ProgressSeekListenerV2(Audio145921 audio145921) {
        this.activity = audio145921;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Progress changes made by code arrive with z false and are ignored, so periodic position
        // updates trigger no seek.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(i);
            }
            this.activity.setCurrentTime(Audio145921.formatTime(i));
        }
    }
}
