/*
 * Relays the outcome of a track load for one item to the activity: loaded metadata goes to
 * applyMetadata together with the item, and some errors record the failing url.
 */
package com.CYNEREN.MAYADALHINAWI;

final class LegacyTrackLoadCallback implements TrackLoadListener3 {
        final Audio145943 activity;
        final AudioItem item;

        LegacyTrackLoadCallback(Audio145943 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void onLoaded(TrackMetadata metadata) {
            // The item captured at construction is passed along, so the metadata is applied to the
            // item that was requested.
            activity.applyMetadata(item, metadata);
        }

        @Override
        public final void onError(String url, int errorCode) {
            String str = "onError: " + errorCode + " for: " + url;
            switch (errorCode) {
                // Only error codes -3 and -1 store the url in lastHtmlUgh. Any other code changes
                // nothing.
                case -3:
                case -1:
                    activity.lastHtmlUgh = url;
                    break;
            }
        }
    }
