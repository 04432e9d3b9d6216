/*
 * Clears Audio146009's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * the button id.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
  final Audio146009 activity;

  DialogClickListener2(Audio146009 activity) {
    super();
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int id) {
    this.activity.showingTrackInfo = false;
  }
}
