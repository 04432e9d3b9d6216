package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info for Audio146015's track info dialog.
 */
final class MetadataCallback015 implements TrackLoadListener3 {
    final Audio146015 screen;
    final AudioItem item;

    MetadataCallback015(Audio146015 screen, AudioItem item) {
        this.screen = screen;
        this.item = item;
    }

    /**
     * Hands a live stream's station info (null on failure) to the screen's track info dialog.
     */
    public final void onLoaded(TrackMetadata metadata) {
        screen.postTrackInfo(item, metadata);
    }

    /**
     * A stream whose status page was not one (-1) or not served (-3) is remembered, so it is not
     * fetched again.
     */
    public final void onError(String url, int errorCode) {
        if (errorCode == MetadataFetchTask.ERROR_BAD_PAGE || errorCode == MetadataFetchTask.ERROR_HTTP) {
            screen.lastBad7Html = url;
        }
    }
}
