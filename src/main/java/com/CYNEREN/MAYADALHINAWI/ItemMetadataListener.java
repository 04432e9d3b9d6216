/*
 * Fills the activity's track-info fields for one item when its info arrives, then opens dialog 2.
 * Before that it removes dialog 3 and drops the loader reference.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemMetadataListener implements TrackInfoListener2 {

    ItemMetadataListener(Audio145953 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.trackInfoLoader = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank; the scroll
        // position is reset to 0.
        if(trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.gettingTrackInfo = null;
        activity.showDialog(2);
    }

    final Audio145953 activity;
    final AudioItem item;
}
