/*
 * Turns user drags of the seek bar into seeks: only user-made changes with a playback service
 * present are handled, the seek happens only when the owner's playlist is the one playing, and the
 * time label follows the drag either way.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener11
implements SeekBar.OnSeekBarChangeListener {
    final Audio145911 owner;

    SeekBarListener11(Audio145911 audio145911) {
        this.owner = audio145911;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || this.owner.audioService == null) {
            return;
        }
        if (this.owner.isPlayingThisPlaylist()) {
            this.owner.audioService.seekTo(progress);
        }
        this.owner.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
