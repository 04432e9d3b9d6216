/*
 * Seeks Audio145951's playback when the user drags the seek bar. progress uses the same units as
 * getPosition, which ProgressUpdateRunnable11 writes into the bar.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekBarListener3
    implements android.widget.SeekBar.OnSeekBarChangeListener {


    ProgressSeekBarListener3(Audio145951 audio145951) {
        audio = audio145951;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Changes made by code are ignored. The time label follows the thumb even when the shown
        // playlist is not the active one and no seek happens.
        if (fromTouch && audio.audioService != null) {
            if (audio.isCurrentPlaylistActive()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio145951 audio;
}
