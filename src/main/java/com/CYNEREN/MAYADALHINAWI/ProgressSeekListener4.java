/*
 * Handles drags on Audio145955's seek bar. Only user changes act: the service seeks only when this
 * activity's playlist is the one playing, and the time label follows the thumb in either case.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio145955 activity;

    ProgressSeekListener4(Audio145955 audio145955) {
        this.activity = audio145955;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code passes fromUser false, so updates from the progress runnable
        // never trigger a seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(Audio145955.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
