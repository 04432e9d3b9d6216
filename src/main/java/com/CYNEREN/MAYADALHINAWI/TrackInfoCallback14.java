/*
 * Receives the TrackInfo fetched for one item and fills Audio145955's track-info fields from it
 * and from the item. It then swaps dialog id 3 for dialog id 2. The pending item and pending task
 * are both cleared along the way, so a later cancel of dialog 3 finds nothing to stop.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback14 implements TrackInfoListener2 {
    final Audio145955 activity;
    final AudioItem item;

    TrackInfoCallback14(Audio145955 audio145955, AudioItem audioItem) {
        this.activity = audio145955;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first, so it is gone before dialog 2 appears.
        this.activity.removeDialog(3);
        Audio145955.clearPendingTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo leaves artist, album and year empty. The title and description always come
        // from the item, and the shoutcast field is always cleared.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Every field, the scroll offset and showingTrackInfo are set before showDialog(2), so the
        // dialog reads this item's values when it is built.
        Audio145955.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Audio145955.clearPendingInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
