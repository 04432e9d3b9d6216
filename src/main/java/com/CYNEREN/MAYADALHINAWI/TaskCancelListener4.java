/*
 * When its dialog is cancelled, this cancels the trackInfoTask of Audio145969 with cancel(true),
 * clears the request fields and removes dialog 3. When no task is held, it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener {
   final Audio145969 activity;
   
   TaskCancelListener4(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.gettingTrackInfo = null;
         this.activity.removeDialog(3);
      }
   }
}
