/*
 * Handles user drags on the seek bar. It seeks the service only while the owner plays its
 * playlist, but updates the time label whenever the service is set.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener18 implements SeekBar.OnSeekBarChangeListener {
    final Audio145980 owner;

    SeekBarListener18(Audio145980 audio) {
        this.owner = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Code-driven changes, such as setProgress in ProgressUpdater11, arrive with fromUser
        // false and are ignored.
        if (fromUser && this.owner.audioService != null) {
            if (this.owner.isPlayingPlaylist()) {
                this.owner.audioService.seekTo(progress);
            }

            this.owner.setCurrentTime(Audio145980.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
