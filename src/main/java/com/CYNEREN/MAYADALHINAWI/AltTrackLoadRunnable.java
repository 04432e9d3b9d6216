package com.CYNEREN.MAYADALHINAWI;

final class AltTrackLoadRunnable implements Runnable {
    final Audio146015 activity;
    final AudioItem item;
    final TrackMetadata loadResult;

    AltTrackLoadRunnable(Audio146015 activity, AudioItem item, TrackMetadata loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    /**
     * Dialog 3 is removed before dialog 2 opens. The html fetch starts only after dialog 2 is
     * shown.
     */
    public final void run() {
        activity.removeDialog(3);
        Audio146015.fetchTrackInfo(activity, item, loadResult);
        Audio146015.refreshDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio146015.fetchHtml(activity, item.getUrl());
    }
}
