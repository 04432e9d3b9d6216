/*
 * Closes dialog 3, lets setTrackInfo fill the fields from the item and metadata, then shows dialog
 * 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 filled from the item and its stream metadata.
 */
final class ShowTrackInfoRunnable946 implements Runnable {
        final Audio145946 activity;
        final AudioItem item;
        final TrackMetadata metadata;

        ShowTrackInfoRunnable946(Audio145946 audio, AudioItem item, TrackMetadata metadata) {
            this.activity = audio;
            this.item = item;
            this.metadata = metadata;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            activity.setTrackInfo(item, metadata);
            // With the offset at 0, ScrollRunnable946 scrolls the new dialog to the top rather
            // than to the previous track's position.
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
