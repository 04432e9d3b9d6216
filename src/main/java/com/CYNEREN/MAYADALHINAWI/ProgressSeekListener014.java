/*
 * Handles seek bar moves on an Audio146014 screen. A user move with a bound service seeks only
 * when isOurPlaylistPlaying holds, while setCurrentTime runs either way. Touch start and stop are
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener014 implements SeekBar.OnSeekBarChangeListener {
    final Audio146014 screen;

    ProgressSeekListener014(Audio146014 screen) {
        this.screen = screen;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && screen.audioService != null) {
            if (screen.isOurPlaylistPlaying()) {
                screen.audioService.seekTo(progress);
            }
            screen.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // intentionally empty
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        // intentionally empty
    }
}
