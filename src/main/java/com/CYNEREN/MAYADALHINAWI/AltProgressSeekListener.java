/*
 * Handles seek bar moves on an Audio146015 screen. Only user moves with a bound service act: the
 * service seeks only while isServicePlayingPlaylist holds, but setTimeCurrent runs either way.
 * Touch start and stop do nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class AltProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio146015 screen;

    AltProgressSeekListener(Audio146015 screen) {
        this.screen = screen;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && screen.audioService != null) {
            if (screen.isServicePlayingPlaylist()) {
                screen.audioService.seekTo(progress);
            }
            screen.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // intentionally empty
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        // intentionally empty
    }
}
