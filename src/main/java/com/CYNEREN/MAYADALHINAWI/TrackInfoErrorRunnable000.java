/*
 * Removes dialog 3 and shows a long error toast for track info. It leaves the track info fields
 * and flags unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable000 implements Runnable {
   final Audio146000 audio;

   TrackInfoErrorRunnable000(Audio146000 activity) {
      this.audio = activity;
   }

   public final void run() {
      this.audio.removeDialog(3);
      Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
