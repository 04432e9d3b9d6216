package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 filled from a search result, then requests art for the item's source once the
 * dialog is up.
 */
final class ShowTrackInfoRunnable implements Runnable {
        final Audio145946 activity;
        final AudioItem item;
        final TrackMetadata metadata;

        ShowTrackInfoRunnable(Audio145946 audio, AudioItem item, TrackMetadata metadata) {
            this.activity = audio;
            this.item = item;
            this.metadata = metadata;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            activity.populateTrackInfoFromSearchResult(item, metadata);
            activity.saveTrackInfo();
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            activity.requestTrackArt(item.getSource());
        }
    }
