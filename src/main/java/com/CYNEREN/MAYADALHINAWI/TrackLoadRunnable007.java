package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadRunnable007 implements Runnable {
  final AudioItem track;
  final Audio146007 owner;
  final TrackMetadata trackInfo;

  TrackLoadRunnable007(Audio146007 owner, AudioItem track, TrackMetadata trackInfo) {
    this.owner = owner;
    this.track = track;
    this.trackInfo = trackInfo;
  }

  /**
   * Swaps dialog 3 for dialog 2, filling and refreshing the track fields first so dialog 2 opens
   * with them.
   */
  public final void run() {
    this.owner.removeDialog(3);
    Audio146007.applyTrackMetadata(this.owner, this.track, this.trackInfo);
    Audio146007.resetTrackInfoScrollY(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
