package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Listener for seek bar position changes (user dragging).
 */
final class RemoteSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio145998 owner;

    RemoteSeekBarListener(final Audio145998 owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Only user drags act; setProgress calls made by code arrive with fromUser false and never
        // seek.
        if (fromUser) {
            if (owner.audioService != null) {
                // If the service plays another playlist, the label still follows the thumb but no
                // seek is sent.
                final boolean playingPlaylist = owner.isServicePlayingPlaylist();

                // Seek to the new position if the audio service is playing
                // the playlist
                if (playingPlaylist) {
                    owner.audioService.seekTo(progress);
                }

                // Update the current time
                owner.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }
}
