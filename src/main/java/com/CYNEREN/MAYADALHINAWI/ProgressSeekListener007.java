/*
 * Listener for Audio146007's seek bar that turns user drags into seeks on the playback service and
 * shows the dragged time; touch start and stop do nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener007 implements SeekBar.OnSeekBarChangeListener {
  final Audio146007 activity;

  ProgressSeekListener007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Changes made in code pass fromUser false and are ignored.
    if(fromUser && this.activity.audioService != null) {
      if(this.activity.isPlayingPlaylist()) {
        this.activity.audioService.seekTo(progress);
      }

      this.activity.setTimeCurrent(Audio146007.formatTime(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
