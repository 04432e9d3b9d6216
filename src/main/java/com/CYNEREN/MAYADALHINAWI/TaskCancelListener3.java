package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
   final Audio145966 audio;

   TaskCancelListener3(Audio145966 audio) {
      this.audio = audio;
   }

   /**
    * Interrupts the running info task and clears its views. With no task nothing happens, and
    * dialog 3 stays open.
    */
   public final void onCancel(DialogInterface dialog) {
      if(this.audio.infoTask != null) {
         this.audio.infoTask.cancel(true);
         Audio145966.resetInfoViews(this.audio);
         Audio145966.clearInfoViews(this.audio);
         this.audio.removeDialog(3);
      }

   }
}
