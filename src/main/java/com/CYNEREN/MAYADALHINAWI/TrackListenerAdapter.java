/*
 * Listener for one item's track load: a loaded result is passed on to Audio145915, and some errors
 * keep the returned html.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackListenerAdapter implements TrackLoadListener3 {
    final Audio145915 audio;
    final AudioItem item;

    TrackListenerAdapter(Audio145915 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackMetadata track) {
        // postTrackInfo receives the item captured at construction along with the metadata.
        this.audio.postTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String html, int errorType) {
        String message = "onError: " + errorType + " for: " + html;
        switch (errorType) {
            // Error types -3 and -1 store the html in lastHtml; every other type leaves the
            // activity untouched.
            case -3:
            case -1:
                this.audio.lastHtml = html;
                break;
            default:
                break;
        }
    }
}
