/*
 * Copies a file's tags and the item's title and description into Audio145908's track-info fields.
 * It clears the pending item and task references, then swaps the waiting dialog 3 for dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in Audio145908's track-info dialog.
 */
final class TrackMetadataCallback908 implements TrackInfoListener2 {

    final Audio145908 activity;
    final AudioItem item;

    TrackMetadataCallback908(Audio145908 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so no earlier track's values remain.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always emptied here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The dialog reopens at the top, and showDialog comes only after every field is set.
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
