/*
 * Handles user drags on Audio145966's seek bar. The time label always follows the thumb, but the
 * player seeks only while isPlayingPlaylist holds.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener {
   final Audio145966 audio;

   ProgressSeekListener5(Audio145966 audio) {
      this.audio = audio;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set from code passes fromUser as false and is ignored, as is any drag made while
      // no playback service is attached.
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.isPlayingPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         this.audio.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
