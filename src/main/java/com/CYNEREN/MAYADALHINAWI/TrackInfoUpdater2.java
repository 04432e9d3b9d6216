/*
 * Opens dialog 2 with only the item's own title and description, blanking artist, album, year and
 * shoutcast. Dialog 3 is removed and the pending item cleared first.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoUpdater2 implements Runnable {
    final Audio145972 owner;

    TrackInfoUpdater2(Audio145972 audio, AudioItem item) {
        this.owner = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio145972.clearPendingItem(this.owner);
        // Here the task is cleared before the fields are filled, not after resetTrackInfoScrollY as
        // in TrackInfoCallback16.
        Audio145972.clearCurrentTask(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        Audio145972.resetTrackInfoScrollY(this.owner);
        // showingTrackInfo is set before showDialog, so the flag is already true while the dialog
        // is being created.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }

    final AudioItem item;
}
