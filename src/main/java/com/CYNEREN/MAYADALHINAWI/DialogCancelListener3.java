/*
 * Clears Audio146009's showingTrackInfo flag when its dialog is cancelled, so the flag no longer
 * marks that dialog as shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
  final Audio146009 activity;

  DialogCancelListener3(Audio146009 activity) {
    super();
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    this.activity.showingTrackInfo = false;
  }
}
