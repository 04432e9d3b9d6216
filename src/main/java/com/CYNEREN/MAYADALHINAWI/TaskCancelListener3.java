package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
   final Audio145966 audio;

   TaskCancelListener3(Audio145966 audio) {
      this.audio = audio;
   }

   /**
    * Interrupts the running info task and clears it and the pending item. With no task nothing happens, and
    * dialog 3 stays open.
    */
   public final void onCancel(DialogInterface dialog) {
      if(this.audio.task != null) {
         this.audio.task.cancel(true);
         this.audio.task = null;
         this.audio.pendingItem = null;
         this.audio.removeDialog(3);
      }

   }
}
