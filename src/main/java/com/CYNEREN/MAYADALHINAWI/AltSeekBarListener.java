package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Seeks only on user drags. Progress values are passed unchanged to seekTo and formatTime.
 */
final class AltSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio145914 player;                    // Parent audio player

    // Store reference
    AltSeekBarListener(Audio145914 player) {
        this.player = player;
    }

    // Seek on user drag
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // setProgress calls from the position updater arrive with fromUser false, so they never
        // seek back into the service.
        if (fromUser && player.audioService != null) {
            // Seek to position
            if (player.isPlayingThisPlaylist()) {
                player.audioService.seekTo(progress);
            }
            // The time label follows the drag even when no seek is sent because another playlist
            // is playing.
            player.setCurrentTime(
                    TimeFormatter.format(progress));
        }
    }

    // No action needed on start
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    // No action needed on stop
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
