/*
 * A click on any dialog button clears activity.showingTrackInfo, whatever the button id.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener007 implements DialogInterface.OnClickListener {
  final Audio146007 activity;

  DialogClickListener007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int id) {
    this.activity.showingTrackInfo = false;
  }
}
