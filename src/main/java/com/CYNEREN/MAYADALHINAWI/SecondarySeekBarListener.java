/*
 * Turns user drags of the seek bar into seeks. Programmatic progress changes and drags made before
 * the service is set are ignored. The service seeks only when it plays this activity's playlist,
 * and the time label follows the thumb either way.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SecondarySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145991 activity;

    SecondarySeekBarListener(Audio145991 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || activity.audioService == null) return;
        if (activity.isPlayingThisPlaylist()) {
            activity.audioService.seekTo(progress);
        }
        activity.setTimeCurrent(TimeFormatter.format(progress));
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
