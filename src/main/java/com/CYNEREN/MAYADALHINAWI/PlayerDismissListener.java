/*
 * Clears showingTrackInfo when any button of the dialog is clicked, the same effect cancelling
 * has.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerDismissListener implements DialogInterface.OnClickListener {
   final Audio145905 activity;

   PlayerDismissListener(Audio145905 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
