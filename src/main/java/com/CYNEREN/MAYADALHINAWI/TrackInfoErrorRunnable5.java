/*
 * Closes Audio146009's dialog 3 and tells the user, with a long toast, that track info could not
 * be got.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
  final Audio146009 activity;

  TrackInfoErrorRunnable5(Audio146009 activity) {
    super();
    this.activity = activity;
  }

  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
