/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
   final Audio145906 activity;

   PlaylistCancelListener(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
