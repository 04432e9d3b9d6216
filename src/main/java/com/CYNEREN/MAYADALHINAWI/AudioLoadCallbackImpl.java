/*
 * Bridges one AudioItem's load result to Audio145950: loaded metadata goes with the item to
 * showTrackInfo, and errors are handled by code.
 */
package com.CYNEREN.MAYADALHINAWI;

final class AudioLoadCallbackImpl implements TrackLoadListener3 {

    final Audio145950 audio;
    final AudioItem item;

    AudioLoadCallbackImpl(Audio145950 audio143773, AudioItem audioItem) {
        audio = audio143773;
        item = audioItem;
    }

    @Override
    public final void onLoaded(TrackMetadata data) {
        audio.showTrackInfo(item, data);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String s = "onError: " + errorCode + " for: " + url;
        // Only codes -1 and -3 store the URL, and each such failure overwrites lastBadHtml, so it
        // holds the latest one; other codes change nothing.
        switch(errorCode) {
            default:
                break;

            case -1:
            case -3: 
                audio.lastBadHtml = url;
                break;
        }
    }


}
