/*
 * Fills the activity's track fields from the item alone and shows dialog 2, after closing dialog 3
 * and dropping any pending lookup.
 */
package com.CYNEREN.MAYADALHINAWI;

final class LegacyShowInfoRunnable implements Runnable {
        final Audio145943 activity;
        final AudioItem item;

        LegacyShowInfoRunnable(Audio145943 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            // Because metadataTask is cleared here, a later cancel of the loading dialog finds no
            // task and does nothing.
            activity.removeDialog(3);
            activity.trackInfoItem = null;
            activity.metadataTask = null;
            activity.trackTitle = item.getTitle();
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
            activity.trackShoutcast = "";
            activity.trackDescription = item.getDescription();
            // The scroll offset is reset before the flag and the dialog, as on the lookup path.
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
