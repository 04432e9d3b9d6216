/*
 * Fills the track-info fields from a lookup result and opens dialog 2. Title and description
 * always come from the item. Artist, album and year come from the result and become empty strings
 * when it is null. The shoutcast field is always blanked, and showingTrackInfo is set before the
 * dialog is shown.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackResultCallback implements TrackInfoListener2 {

    final Audio145930 activity;
    final AudioItem item;

    TrackResultCallback(Audio145930 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        activity.removeDialog(3);
        Audio145930.access$5000(activity);

        activity.trackInfoTitle = item.getTitle();
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        Audio145930.access$4600(activity);
        activity.showingTrackInfo = true;
        Audio145930.access$5300(activity);
        activity.showDialog(2);
    }
}
