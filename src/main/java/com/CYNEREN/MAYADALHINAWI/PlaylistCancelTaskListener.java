/*
 * With a metadataTask running, cancelling interrupts and drops it, clears pendingItem and removes
 * dialog 3; with no task it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlaylistCancelTaskListener implements DialogInterface.OnCancelListener {
   final Audio145906 activity;

   PlaylistCancelTaskListener(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.metadataTask != null) {
         // Passing true lets the running task's thread be interrupted.
         this.activity.metadataTask.cancel(true);
         this.activity.metadataTask = null;
         this.activity.pendingItem = null;
         this.activity.removeDialog(3);
      }
   }
}
