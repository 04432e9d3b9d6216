package com.CYNEREN.MAYADALHINAWI;

// Shows the info dialog with only the item's own title and description.
final class ShowTrackInfoRunnable implements Runnable {

    final Audio145989 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio145989 activity, AudioItem item) {
        this.activity    = activity;
        this.item   = item;
    }

    @Override
    public final void run() {
        // Only the title and description are filled and every other field is blank, so the dialog opens
        // even without loaded info.
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        // The info task is reset before the fields are filled, so a later cancel of dialog 3 has
        // nothing left to cancel.
        this.activity.infoTask = null;

        this.activity.trackInfoTitle  = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum  = "";
        this.activity.trackInfoYear   = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();

        this.activity.trackInfoScrollY = 0;
        // The flag is raised before showDialog(2); the dialog's button and cancel listeners lower
        // it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
