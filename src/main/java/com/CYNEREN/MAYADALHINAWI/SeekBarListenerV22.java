/*
 * Handles drags on Audio145917's seek bar by updating the time text and seeking the player.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListenerV22 implements SeekBar.OnSeekBarChangeListener {
    final Audio145917 audio;

    SeekBarListenerV22(Audio145917 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false and is ignored. If mAudioService is
        // null, a drag changes nothing but the bar itself.
        if (fromUser && this.audio.mAudioService != null) {
            // Seeking happens only when the service plays this screen's playlist; the time text is
            // updated either way.
            if (this.audio.isServicePlayingPlaylist()) {
                this.audio.mAudioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(Audio145917.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
