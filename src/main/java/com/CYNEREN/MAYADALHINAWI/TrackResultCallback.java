package com.CYNEREN.MAYADALHINAWI;

final class TrackResultCallback implements TrackInfoListener2 {

    final Audio145933 activity;
    final AudioItem item;

    TrackResultCallback(Audio145933 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onResult(TrackInfo result) {
        // Dialog 3 is removed and the loading state cleared before the fields are filled.
        activity.removeDialog(3);
        Audio145933.clearLoadingState(activity);

        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so no values from a previous track linger.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always emptied on this path, whatever the result holds.
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDetails();

        Audio145933.refreshTrackDisplay(activity);
        activity.showingTrackInfo = true;
        Audio145933.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
