/*
 * Cancelling the dialog clears activity.showingTrackInfo and changes nothing else on the activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener007 implements DialogInterface.OnCancelListener {
  final Audio146007 activity;

  DialogCancelListener007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    this.activity.showingTrackInfo = false;
  }
}
