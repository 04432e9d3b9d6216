/*
 * Maps user seek bar drags to seeks. Changes not made by the user, or made while no service is
 * set, do nothing. The service seeks only when isPlayingPlaylist holds, but the time label is
 * updated for every user drag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio145989 activity;

    SeekBarListener2(Audio145989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || activity.audioService == null) return;
        if (activity.isPlayingPlaylist()) {
            activity.audioService.seekTo(progress);
        }
        activity.setCurrentTime(TimeFormatter.format(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // no-op
    }
}
