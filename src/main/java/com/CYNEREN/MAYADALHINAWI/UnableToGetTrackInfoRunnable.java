/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched. Dialog 2 is
 * not opened.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
   final Audio145966 audio;

   UnableToGetTrackInfoRunnable(Audio145966 audio) {
      this.audio = audio;
   }

   public final void run() {
      this.audio.removeDialog(3);
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
