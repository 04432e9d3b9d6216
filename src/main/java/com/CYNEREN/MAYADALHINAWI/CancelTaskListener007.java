/*
 * Cancelling the dialog stops a running metadata task with interruption, clears the task and the
 * pending item, and removes dialog 3; with no task, nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener007 implements DialogInterface.OnCancelListener {
  final Audio146007 activity;

  CancelTaskListener007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog) {
    if(this.activity.metadataTask != null) {
      this.activity.metadataTask.cancel(true);
      Audio146007.clearMetadataTask(this.activity);
      Audio146007.clearPendingItem(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
