/*
 * Turns a track info result for one AudioItem into dialog 2 on Audio146014, after removing dialog
 * 3 and clearing pendingTrackItem and trackInfoTask. Title and description come from the item.
 * Artist, album and year come from the result, or are empty strings for a null result, and
 * shoutcast is always empty.
 */
package com.CYNEREN.MAYADALHINAWI;

final class InfoLoadListener implements TrackInfoListener2 {
    final Audio146014 activity;
    final AudioItem item;

    InfoLoadListener(Audio146014 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;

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
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
