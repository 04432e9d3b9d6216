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
     * strings after the reset.
     */
    public final void run() {
        activity.removeDialog(3);
        Audio146014.resetTrackInfo(activity);
        Audio146014.clearTrackInfoTask(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDescription();

        Audio146014.refreshDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
