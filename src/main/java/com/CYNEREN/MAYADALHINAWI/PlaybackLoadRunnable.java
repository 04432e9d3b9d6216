package com.CYNEREN.MAYADALHINAWI;

final class PlaybackLoadRunnable implements Runnable {
  final Audio146011 owner;
  final AudioItem track;
  final TrackMetadata trackInfo;

  PlaybackLoadRunnable(Audio146011 owner, AudioItem track, TrackMetadata trackInfo) {
    this.owner = owner;
    this.track = track;
    this.trackInfo = trackInfo;
  }

  /**
   * Swaps dialog 3 for dialog 2, filling the track fields and resetting the scroll offset first so
   * dialog 2 opens with them.
   */
  public final void run() {
    this.owner.removeDialog(3);
    this.owner.setTrackInfo(this.track, this.trackInfo);
    this.owner.trackInfoScrollY = 0;
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
