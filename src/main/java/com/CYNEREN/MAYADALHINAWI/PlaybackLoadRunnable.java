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
   * Swaps dialog 3 for dialog 2, filling and refreshing the track fields first so dialog 2 opens
   * with them, then loads more info by key.
   */
  public final void run() {
    this.owner.removeDialog(3);
    Audio146011.applyTrackMetadata(this.owner, this.track, this.trackInfo);
    Audio146011.refreshTrackViews(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
    Audio146011.loadTrackInfo(this.owner, this.track.getKey());
  }
}
