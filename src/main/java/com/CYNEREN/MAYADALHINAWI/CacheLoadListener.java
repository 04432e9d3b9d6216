/*
 * Passes a metadata load result for one item back to Audio145967, where a successful load shows
 * the track info for that item.
 */
package com.CYNEREN.MAYADALHINAWI;

final class CacheLoadListener implements TrackLoadListener3 {

    final Audio145967 audio;

    final AudioItem item;

    CacheLoadListener(Audio145967 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackMetadata trackmetadata) {
        audio.showTrackInfo(item, trackmetadata);
    }

    @Override
    public final void onError(String s, int i) {
        String message = "onError: " + i + " for: " + s;
        switch (i) {
            default:
                return;

            // Only codes -1 and -3 store the failing string in lastBadHtml. Any other code returns
            // with no effect.
            case -1:
            case -3:
                audio.lastBadHtml = s;
                break;
        }
    }
}
