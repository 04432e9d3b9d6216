/*
 * Receives the looked-up info for one item and shows it. It removes dialog 3, fills the activity's
 * trackInfo fields and opens dialog 2. The title and description always come from the item itself,
 * while artist, album and year come from trackInfo, or are empty when it is null.
 */
package com.CYNEREN.MAYADALHINAWI;

final class ItemInfoCallback
implements TrackInfoListener2 {
    final AudioItem item;
    final Audio145957 activity;

    ItemInfoCallback(Audio145957 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.gettingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoYear = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The saved scroll is set to 0, so ScrollToPositionTask5 shows the new info from the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // With the task cleared, a later CancelTaskOnCancelListener call finds nothing to cancel.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
