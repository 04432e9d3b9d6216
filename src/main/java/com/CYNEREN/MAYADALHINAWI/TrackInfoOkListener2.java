/*
 * Clears Audio146000's showingTrackInfo flag on a click of the dialog button it is set on.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {
   final Audio146000 audio;

   TrackInfoOkListener2(Audio146000 activity) {
      this.audio = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
