package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in Audio145989's track-info dialog.
 */
final class TrackInfoCallback989 implements TrackInfoListener2 {
    final Audio145989 activity;
    final AudioItem item;

    TrackInfoCallback989(Audio145989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the fetch state cleared before the fields are filled.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year empty, so nothing from a previous track remains.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
