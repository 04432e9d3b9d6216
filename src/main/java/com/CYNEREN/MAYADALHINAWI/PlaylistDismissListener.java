/*
 * Clears showingTrackInfo when any button of the dialog is clicked, the same effect cancelling
 * has.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlaylistDismissListener implements DialogInterface.OnClickListener {
   final Audio145906 activity;

   PlaylistDismissListener(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
