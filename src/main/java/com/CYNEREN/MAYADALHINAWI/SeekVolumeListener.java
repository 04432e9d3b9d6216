/*
 * Handles user drags on Audio145957's seek bar. The service seeks only when this activity's
 * playlist is the one playing, while the current-time text always follows the thumb.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekVolumeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145957 activity;

    SeekVolumeListener(Audio145957 audio145957) {
        this.activity = audio145957;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so position updates
        // never cause a seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(Audio145957.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
