package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadRunnable4 implements Runnable {
    final Audio146014 activity;
    final AudioItem item;
    final TrackMetadata loadResult;

    TrackLoadRunnable4(Audio146014 activity, AudioItem item, TrackMetadata loadResult) {
        this.activity = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    /**
     * Dialog 3 is removed before dialog 2 opens, and showingTrackInfo is set in between. The html
     * fetch for the url starts only after dialog 2 is shown.
     */
    public final void run() {
        activity.removeDialog(3);
        Audio146014.fetchTrackInfo(activity, item, loadResult);
        Audio146014.refreshDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio146014.fetchHtml(activity, item.getUrl());
    }
}
