/*
 * Fills the activity's track-info fields for one item once its info arrives. It first removes
 * dialog 3 and clears the pending item and task, then opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AlternateItemMetadataListener implements TrackInfoListener2 {

    AlternateItemMetadataListener(Audio145954 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audio145954.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank; title and
        // description always come from the item itself.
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
        Audio145954.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio145954.clearPendingTask(activity);
        activity.showDialog(2);
    }

    final Audio145954 activity;
    final AudioItem item;
}
