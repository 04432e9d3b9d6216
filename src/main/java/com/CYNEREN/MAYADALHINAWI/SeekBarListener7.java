/*
 * Turns user drags into seeks. A user change with a bound service seeks only when
 * isPlayingThisPlaylist holds, and it updates the time text either way. Programmatic setProgress
 * calls, such as those from SecondProgressUpdater, arrive with fromUser false and are ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio146003 player;

    SeekBarListener7(Audio146003 audio) {
        this.player = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingThisPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }
}
