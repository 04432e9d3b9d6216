package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

/**
 * Seeks only on user drags. Progress values are passed unchanged to seekTo and formatTime.
 */
final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    SeekBarListener12(Audio145912 player) {
        this.player = player;
    }

    // Seek on user drag
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // setProgress calls from the progress updater arrive with fromUser false, so they never
        // seek back into the service.
        if (fromUser && player.audioService != null) {
            // Seek to position
            if (player.isPlayingPlaylist()) {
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
