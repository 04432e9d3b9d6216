/*
 * Shows the track-info dialog for an item with no fetched metadata: it removes dialog 3, drops the
 * pending item and task, takes title and description from the item, and blanks artist, album, year
 * and shoutcast before showDialog(2).
 */
package com.CYNEREN.MAYADALHINAWI;

final class ShowTrackInfoRunnable911
implements Runnable {
    final Audio145911 owner;
    final AudioItem item;

    ShowTrackInfoRunnable911(Audio145911 audio145911, AudioItem item) {
        this.owner = audio145911;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.pendingItem = null;
        this.owner.pendingTask = null;
        this.owner.trackTitle = this.item.getTitle();
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackYear = "";
        this.owner.trackShoutcast = "";
        this.owner.trackDescription = this.item.getDescription();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
