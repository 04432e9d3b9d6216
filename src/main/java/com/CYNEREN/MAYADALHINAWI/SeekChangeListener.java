/*
 * Handles user drags of the Audio145969 seek bar. With a service present, it seeks only when the
 * service plays this screen's playlist, but it always sets the time text to the dragged position.
 * Changes with fromUser false are ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
   final Audio145969 activity;
   
   SeekChangeListener(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      if(fromUser) {
         if(this.activity.audioService != null) {
            if(this.activity.isServicePlayingPlaylist()) {
               this.activity.audioService.seekTo(progress);
            }

            this.activity.updateCurrentTime(TimeFormatter.format(progress));
         }
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
