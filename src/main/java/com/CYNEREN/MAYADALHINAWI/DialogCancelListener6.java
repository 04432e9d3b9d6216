/*
 * Cancelling the dialog clears Audio145966's showingTrackInfo, the flag that the track info paths
 * set before showing dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
   final Audio145966 audio;

   DialogCancelListener6(Audio145966 audio) {
      this.audio = audio;
   }

   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
