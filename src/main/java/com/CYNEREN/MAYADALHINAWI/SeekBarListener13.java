/*
 * Handles user drags on Audio145915's seek bar: the time label follows the thumb, and the player
 * seeks there.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener13 implements SeekBar.OnSeekBarChangeListener {
    final Audio145915 audio;

    SeekBarListener13(Audio145915 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Code-driven changes, such as ProgressUpdateTask's setProgress, have fromUser false and
        // are skipped. With no player bound, a drag only moves the bar.
        if (fromUser && this.audio.audioService != null) {
            // The player seeks only while it plays this screen's playlist; otherwise only the
            // label changes.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
