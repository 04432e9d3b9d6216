/*
 * When the dialog is cancelled while a track info task exists, cancels it with interruption,
 * clears the task and gettingTrackItem, and removes dialog 3. With no task it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener implements DialogInterface.OnCancelListener {
   final Audio145999 activity;

   TrackInfoTaskCancelListener(Audio145999 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.gettingTrackItem = null;
         this.activity.removeDialog(3);
      }

   }
}
