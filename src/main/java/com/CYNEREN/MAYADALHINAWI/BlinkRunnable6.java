/*
 * Makes Audio146009's current-time view blink: each run shows the view if resultPending is true
 * and hides it otherwise, then flips the flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
  final Audio146009 activity;

  BlinkRunnable6(Audio146009 activity) {
    super();
    this.activity = activity;
  }

  public final void run() {
    // With no view, the flag is left unflipped.
    if(this.activity.timeCurrentView != null) {
      if(this.activity.resultPending) {
        this.activity.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      boolean toggled = this.activity.resultPending ? false : true;
      this.activity.resultPending = toggled;
    }
  }
}
