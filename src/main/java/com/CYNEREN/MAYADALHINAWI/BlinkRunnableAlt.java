/*
 * Makes Audio146011's current-time view blink: each run shows the view if overlayVisible is true
 * and hides it otherwise, then flips the flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
  final Audio146011 activity;

  BlinkRunnableAlt(Audio146011 activity) {
    super();
    this.activity = activity;
  }

  public final void run() {
    // With no view, the flag is left unflipped.
    if(this.activity.timeCurrentView != null) {
      if(this.activity.overlayVisible) {
        this.activity.timeCurrentView.setVisibility(View.VISIBLE);
      }
      else {
        this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      boolean toggled = this.activity.overlayVisible ? false : true;
      this.activity.overlayVisible = toggled;
    }
  }
}
