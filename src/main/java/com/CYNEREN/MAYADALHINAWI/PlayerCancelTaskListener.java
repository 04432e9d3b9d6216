package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerCancelTaskListener implements DialogInterface.OnCancelListener {
   final Audio145905 activity;

   PlayerCancelTaskListener(Audio145905 activity) {
      this.activity = activity;
   }

   /**
    * With no task set, cancelling does nothing more. Otherwise the task is cancelled first, then
    * the task, the pending item and dialog 3 are cleared.
    */
   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.pendingTrackInfoItem = null;
         this.activity.removeDialog(3);
      }
   }
}
