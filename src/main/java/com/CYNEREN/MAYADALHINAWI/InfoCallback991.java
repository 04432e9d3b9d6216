/*
 * Called with a local file's tags, it swaps dialog 3 for info dialog 2 after filling every
 * trackInfo field of the screen.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in the track info dialog.
 */
final class InfoCallback991 implements TrackInfoListener2 {
    final Audio145991 activity;
    final AudioItem item;

    InfoCallback991(Audio145991 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * A null result leaves artist, album and year empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        // Clearing trackInfoItem here and trackInfoTask below marks the lookup as finished.
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A file has no station info, so this field is always empty here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Scroll resets to the top, and showingTrackInfo is set before showDialog(2) is called.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
