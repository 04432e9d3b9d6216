/*
 * Handles seek bar changes for Audio145965. It seeks only while the activity's playlist is
 * playing, but the time text follows the drag either way.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarProgressListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio145965 activity;

    SeekBarProgressListener2(Audio145965 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from ProgressUpdateTaskB arrive with fromUser false and are
        // ignored, so they never trigger a seek.
        if (!fromUser || this.activity.audioService == null) {
            return;
        }
        if (this.activity.isPlaylistPlaying()) {
            this.activity.audioService.seekTo(progress);
        }
        this.activity.setTimeCurrent(TimeFormatter.format(progress));
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
