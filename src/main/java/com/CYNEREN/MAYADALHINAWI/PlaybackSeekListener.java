/*
 * Acts on seek bar moves only when they come from the user and the player is bound. It seeks the
 * player only while Audio146000 plays its own playlist.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio146000 audio;

   PlaybackSeekListener(Audio146000 activity) {
      this.audio = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.isPlayingPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         // The time label follows the drag even when no seek is sent to the player.
         this.audio.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
