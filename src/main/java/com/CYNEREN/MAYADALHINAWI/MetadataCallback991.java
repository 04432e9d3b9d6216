package com.CYNEREN.MAYADALHINAWI;

/**
 * Hands a live stream's station info to the screen, and remembers a stream whose status page was
 * not one (-1) or not served (-3), so it is not fetched again.
 */
final class MetadataCallback991 implements TrackLoadListener3 {
    final Audio145991 activity;
    final AudioItem item;

    MetadataCallback991(Audio145991 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        if (errorCode == MetadataFetchTask.ERROR_BAD_PAGE
                || errorCode == MetadataFetchTask.ERROR_HTTP) {
            activity.lastBadHtml = url;
        }
    }
}
