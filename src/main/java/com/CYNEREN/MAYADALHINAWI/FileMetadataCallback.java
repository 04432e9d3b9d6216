/*
 * Fills the Audio145980 activity's track info fields for one AudioItem from a TrackInfo result,
 * then swaps dialog 3 for dialog 2. Title and description always come from the item, artist, album
 * and year from the result, and the shoutcast field is always blanked.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a file's tags and shows them in the track info dialog.
 */
final class FileMetadataCallback implements TrackInfoListener2 {
    final Audio145980 owner;
    final AudioItem item;

    FileMetadataCallback(Audio145980 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    /**
     * A null result leaves artist, album and year empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audio145980.clearPendingItem(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.getArtist();
            this.owner.trackInfoAlbum = trackInfo.getAlbum();
            this.owner.trackInfoYear = trackInfo.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        Audio145980.resetTrackInfoScrollY(this.owner);
        // The flag is set and the info task cleared before showDialog(2) is called.
        this.owner.trackInfoShowing = true;
        Audio145980.clearInfoTask(this.owner);
        this.owner.showDialog(2);
    }
}
