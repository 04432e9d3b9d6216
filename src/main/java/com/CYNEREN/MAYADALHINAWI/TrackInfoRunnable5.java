package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoRunnable5 implements Runnable {

    final Audio145933 activity;
    final AudioItem item;

    TrackInfoRunnable5(Audio145933 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills only title and details and blanks every other field before showing dialog 2.
        activity.removeDialog(3);
        Audio145933.clearLoadingState(activity);
        Audio145933.resetTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoExtra = item.getDetails();
        Audio145933.refreshTrackDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
