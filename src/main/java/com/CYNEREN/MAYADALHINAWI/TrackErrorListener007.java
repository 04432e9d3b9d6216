/*
 * Routes the outcome of a live stream's station info lookup back to Audio146007, keeping the track
 * that the lookup was started for.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackErrorListener007 implements TrackLoadListener3 {
  final Audio146007 activity;
  final AudioItem track;

  TrackErrorListener007(Audio146007 activity, AudioItem track) {
    super();
    this.activity = activity;
    this.track = track;
  }

  /**
   * Only codes -1 and -3 store the message in lastErrorHtml. Any other code leaves it unchanged.
   */
  public final void onError(String errorMessage, int code) {
    String error = "onError: " + code + " for: " + errorMessage;
    switch(code) {
      case -3:
      case -1: {
        this.activity.lastErrorHtml = errorMessage;
        break;
      }
    }
  }

  public final void onLoaded(TrackMetadata metadata) {
    // The result goes to a static helper along with the activity and the track captured at
    // construction.
    Audio146007.deliverTrackMetadata(this.activity, this.track, metadata);
  }
}
