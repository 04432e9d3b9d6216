/*
 * Clears Audio145999's showingTrackInfo flag when the dialog it is set on is cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio145999 activity;

   TrackInfoCancelListener(Audio145999 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
