/*
 * Receives a tag lookup's result for Audio146007, fills its track-info fields from the result and
 * the track, and replaces dialog 3 with dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoListener007 implements TrackInfoListener2 {
  final Audio146007 activity;
  final AudioItem track;

  TrackInfoListener007(Audio146007 activity, AudioItem track) {
    super();
    this.activity = activity;
    this.track = track;
  }

  /**
   * A null info still opens dialog 2, with empty artist, album and year. The title and description
   * always come from the track.
   */
  public final void onTrackInfo(TrackInfo info) {
    this.activity.removeDialog(3);
    // The pending item is cleared before any field is written; the metadata task is cleared only
    // after showingTrackInfo is set, just before the dialog opens.
    Audio146007.clearPendingItem(this.activity);
    this.activity.trackInfoTitle = this.track.getTitle();
    if(info != null) {
      this.activity.trackInfoArtist = info.getArtist();
      this.activity.trackInfoAlbum = info.getAlbum();
      this.activity.trackInfoYear = info.getYear();
    }
    else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }

    // Shoutcast is blanked on every path, as TrackInfo carries no such value.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();
    Audio146007.resetTrackInfoScrollY(this.activity);
    this.activity.showingTrackInfo = true;
    Audio146007.clearMetadataTask(this.activity);
    this.activity.showDialog(2);
  }
}
