/*
 * Turns user drags on the seek bar of Audio145968 into seeks on the playback service and updates
 * the time label.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener17 implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio145968 audio;

    SeekBarListener17(Audio145968 audio1) {
        audio = audio1;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Changes made by code, where flag is false, are ignored. The label follows the drag even
        // when this playlist is not playing, but the seek happens only when it is.
        if (flag && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
