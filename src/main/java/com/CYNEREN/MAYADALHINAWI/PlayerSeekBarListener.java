/*
 * Turns user drags of the seek bar into seeks, but only while the current playlist is playing; the
 * time label follows the drag either way.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio146005 audio;

    PlayerSeekBarListener(Audio146005 param1) {
        audio = param1;
    }

    @Override
    public final void onProgressChanged(SeekBar param1, int param2, boolean param3) {
        // Progress set by code reports fromUser as false and is ignored, so timer updates never
        // feed back into seeks.
        if(param3) {
            if(audio.audioService != null) {
                if(audio.isPlayingCurrentPlaylist()) {
                    audio.audioService.seekTo(param2);
                }

                audio.setCurrentTime(TimeFormatter.format(param2));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar param1) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar param1) {
    }
}
