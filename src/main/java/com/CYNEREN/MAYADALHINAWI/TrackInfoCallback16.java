/*
 * Fills the owner's track-info fields when info arrives and then opens dialog 2. Title and
 * description come from the item. Artist, album and year come from info, or are empty strings when
 * info is null. The shoutcast field is emptied in both cases.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback16 implements TrackInfoListener2 {
    final Audio145972 owner;

    TrackInfoCallback16(Audio145972 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the pending item cleared first. The current task is cleared only
        // after the fields are set, just before dialog 2 opens.
        this.owner.removeDialog(3);
        Audio145972.clearPendingItem(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        if (info != null) {
            this.owner.trackInfoArtist = info.getArtist();
            this.owner.trackInfoAlbum = info.getAlbum();
            this.owner.trackInfoYear = info.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        Audio145972.resetTrackInfoScrollY(this.owner);
        this.owner.showingTrackInfo = true;
        Audio145972.clearCurrentTask(this.owner);
        this.owner.showDialog(2);
    }

    final AudioItem item;
}
