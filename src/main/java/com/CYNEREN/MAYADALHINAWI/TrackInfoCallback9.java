/*
 * Receives track info for one AudioItem, closes dialog 3, fills the activity's track info fields
 * and opens dialog 2. pendingItem and pendingTask are cleared, so CancelLoadingOnCancelListenerV2
 * finds no task to cancel afterwards.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback9 implements TrackInfoListener2 {
    final Audio145920 activity;
    final AudioItem item;

    TrackInfoCallback9(Audio145920 audio145920, AudioItem audioItem) {
        this.activity = audio145920;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo gives empty artist, album and year rather than null, and dialog 2 is
        // still shown.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always empty here; title and description come from the item.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTask = null;
        this.activity.showDialog(2);
    }
}
