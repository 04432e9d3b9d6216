package com.CYNEREN.MAYADALHINAWI;

final class ShowInfoRunnable implements Runnable {
    final Audio146014 activity;
    final AudioItem item;

    ShowInfoRunnable(Audio146014 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Dialog 2 opens with only the item's title and description. The other fields are set to empty
     * strings.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
