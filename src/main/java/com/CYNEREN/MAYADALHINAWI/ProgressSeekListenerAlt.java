/*
 * Handles only user drags, so programmatic setProgress calls are ignored. The service seeks only
 * while isPlayingOurPlaylist is true, but the time label follows the bar either way.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio145934 activity;

    ProgressSeekListenerAlt(Audio145934 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingOurPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
