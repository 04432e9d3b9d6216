/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched; it touches views,
 * so it must run on the UI thread.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class PlayerTrackErrorRunnable implements Runnable {
   final Audio145905 activity;

   PlayerTrackErrorRunnable(Audio145905 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
