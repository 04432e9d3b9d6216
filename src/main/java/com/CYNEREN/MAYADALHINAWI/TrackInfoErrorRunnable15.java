/*
 * Closes dialog 3 of Audio145969 and shows a long toast saying the track info could not be
 * fetched. It leaves trackInfoTask and gettingTrackInfo as they are.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable15 implements Runnable {
   final Audio145969 activity;
   
   TrackInfoErrorRunnable15(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
