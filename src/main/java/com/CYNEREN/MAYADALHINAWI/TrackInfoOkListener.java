/*
 * Clears Audio145999's showingTrackInfo flag when a button of the dialog it is set on is pressed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
   final Audio145999 activity;

   TrackInfoOkListener(Audio145999 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
