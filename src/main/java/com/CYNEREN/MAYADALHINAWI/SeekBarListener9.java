package com.CYNEREN.MAYADALHINAWI;

import android.widget.SeekBar;

final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {
   final Audio145906 activity;

   SeekBarListener9(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags seek; setProgress calls from the progress runnable arrive with fromUser
      // false and never seek.
      if(fromUser && this.activity.service != null) {
         if(this.activity.isPlayingThisPlaylist()) {
            this.activity.service.seekTo(progress);
         }

         // The elapsed label follows the thumb even when the service holds another playlist and
         // playback does not move.
         this.activity.setTimeCurrent(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
