package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback implements TrackLoadListener3 {
    final Audio145990 activity;
    final AudioItem item;

    TrackLoadCallback(Audio145990 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(TrackMetadata metadata) {
        Audio145990.handleTrackLoaded(activity, item, metadata);
    }

    @Override
    public final void onLoadError(String html, int code) {
        String m = "onError: " + code + " for: " + html;
        // Only codes -3 and -1 store the received html in lastBadHtml; every other code changes
        // nothing.
        switch (code) {
            case -3:
            case -1:
                activity.lastBadHtml = html;
                break;
        }
    }
}
