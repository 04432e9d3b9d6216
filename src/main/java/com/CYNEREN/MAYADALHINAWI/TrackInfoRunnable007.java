/*
 * Builds Audio146007's track info from the item alone, with no looked-up tags or station info. It
 * ends the pending lookup state through the activity's static helpers, writes the item's title and
 * description into the activity's trackInfo fields and opens the dialog.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable007 implements Runnable {
  final Audio146007 activity;
  final AudioItem track;

  TrackInfoRunnable007(Audio146007 activity, AudioItem track) {
    super();
    this.activity = activity;
    this.track = track;
  }

  /**
   * Shows dialog 2 with only the track's title and description, with every other field blanked.
   * Dialog 3 is removed first.
   */
  public final void run() {
    this.activity.removeDialog(3);
    // The pending item and metadata task are cleared before any field is written, so no lookup
    // state remains once this info is shown.
    Audio146007.clearPendingItem(this.activity);
    Audio146007.clearMetadataTask(this.activity);
    this.activity.trackInfoTitle = this.track.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();
    Audio146007.resetTrackInfoScrollY(this.activity);
    // The flag is set before showDialog(2), so it is already true when the dialog is created.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
