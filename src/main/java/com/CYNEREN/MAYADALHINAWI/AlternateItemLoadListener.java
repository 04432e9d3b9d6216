/*
 * Receives the result of loading one audio item's metadata for the activity. On success the
 * activity shows the item with its metadata; error codes -3 and -1 record the failing string.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AlternateItemLoadListener implements TrackLoadListener3 {

    AlternateItemLoadListener(Audio145954 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Any other error code leaves the activity unchanged.
        switch(i) {
            case -3:
            case -1:
                activity.lastBadHtml = s;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaded(TrackMetadata trackmetadata) {
        Audio145954.showTrackMetadata(activity, item, trackmetadata);
    }

    final Audio145954 activity;
    final AudioItem item;
}
