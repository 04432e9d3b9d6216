/*
 * Handles seek-bar changes made by the user only. The service seeks only when this activity's
 * playlist is the one playing, while the time label follows the bar in either case.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener16 implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekBarListener16(Audio145954 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        if(flag && activity.audioService != null) {
            if(activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(Audio145954.formatPosition(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio145954 activity;
}
