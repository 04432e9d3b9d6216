/*
 * Clears Audio146000's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio146000 audio;

   TrackInfoCancelListener2(Audio146000 activity) {
      this.audio = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
