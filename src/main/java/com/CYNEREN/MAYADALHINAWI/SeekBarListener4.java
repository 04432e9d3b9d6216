package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Listener for seek bar position changes made by the user.
 */
final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio145996 owner;

    SeekBarListener4(final Audio145996 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Only user drags act; the service is sought only while it plays this playlist.
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }

            owner.setTimeCurrent(Audio145996.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
