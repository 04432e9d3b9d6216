/*
 * Receives fetched track info and shows it: dialog 3 goes away, the pending item and task are
 * cleared, title and description come from the item, and artist, album and year come from the
 * info, or are empty strings when the info is null. The shoutcast field is always blanked, the
 * scroll offset resets to 0, and showingTrackInfo is set before showDialog(2).
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback6
implements TrackInfoListener2 {
    final Audio145911 owner;
    final AudioItem item;

    TrackInfoCallback6(Audio145911 audio145911, AudioItem item) {
        this.owner = audio145911;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        this.owner.pendingItem = null;
        this.owner.trackTitle = this.item.getTitle();
        if (info != null) {
            this.owner.trackArtist = info.getArtist();
            this.owner.trackAlbum = info.getAlbum();
            this.owner.trackYear = info.getYear();
        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackYear = "";
        }
        this.owner.trackShoutcast = "";
        this.owner.trackDescription = this.item.getDescription();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.pendingTask = null;
        this.owner.showDialog(2);
    }
}
