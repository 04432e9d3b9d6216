/*
 * Removes dialog 3 and shows a long toast saying track info could not be got. No track info field
 * or flag changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
   final Audio145999 activity;

   TrackInfoErrorRunnable(Audio145999 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
