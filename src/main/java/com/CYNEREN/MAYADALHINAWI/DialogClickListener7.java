/*
 * Any dialog button click clears showingTrackInfo, whatever the which value is, in the same way as
 * the cancel path.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener7 implements DialogInterface.OnClickListener {
   final Audio145966 audio;

   DialogClickListener7(Audio145966 audio) {
      this.audio = audio;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
