/*
 * Passes a metadata load result for one item back to Audio145968, where a successful load shows
 * the track info for that item.
 */
package com.CYNEREN.MAYADALHINAWI;

final class CacheLoadListenerAlt implements TrackLoadListener3 {

    final Audio145968 audio;

    final AudioItem item;

    CacheLoadListenerAlt(Audio145968 audio1, AudioItem audioitem) {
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

        // Only codes -1 and -3 record the failing string in lastBadHtml. Every other code returns
        // without effect.
        case -1: 
        case -3: 
            audio.lastBadHtml = s;
            break;
        }
    }
}
