/*
 * Relays a track load for one item to the activity: loaded metadata is shown through showTrackInfo
 * with that item. Error codes -1 and -3 store the failing url in lastHtml, and other codes are
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadCallback946 implements TrackLoadListener3 {
        final Audio145946 activity;
        final AudioItem item;

        TrackLoadCallback946(Audio145946 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void onLoaded(TrackMetadata metadata) {
            activity.showTrackInfo(item, metadata);
        }

        @Override
        public final void onError(String url, int errorCode) {
            String str = "onError: " + errorCode + " for: " + url;
            switch (errorCode) {
                case -3:
                case -1:
                    activity.lastHtml = url;
                    break;
            }
        }
    }
