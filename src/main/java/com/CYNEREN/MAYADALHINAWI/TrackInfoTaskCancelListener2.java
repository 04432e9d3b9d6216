/*
 * On cancel with a track info task present, cancels it with interruption, clears the task and
 * pendingTrackInfoItem, and removes dialog 3. Otherwise it does nothing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener2 implements DialogInterface.OnCancelListener {
   final Audio146000 audio;

   TrackInfoTaskCancelListener2(Audio146000 activity) {
      this.audio = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.audio.trackInfoTask != null) {
         this.audio.trackInfoTask.cancel(true);
         this.audio.trackInfoTask = null;
         this.audio.pendingTrackInfoItem = null;
         this.audio.removeDialog(3);
      }

   }
}
