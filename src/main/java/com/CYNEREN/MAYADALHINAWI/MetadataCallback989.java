package com.CYNEREN.MAYADALHINAWI;

/**
 * Receives a live stream's station info for Audio145989's track-info dialog.
 */
final class MetadataCallback989 implements TrackLoadListener3 {
    final Audio145989 activity;
    final AudioItem item;

    MetadataCallback989(Audio145989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata metadata) {
        activity.loadTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -1 and -3 keep the url in lastMetadataHtml; every other code changes nothing.
        switch (errorCode) {
        case -1:
        case -3:
            activity.lastMetadataHtml = url;
            break;

        default:
            break;
        }
    }
}
