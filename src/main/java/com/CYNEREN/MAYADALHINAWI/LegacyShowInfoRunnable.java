package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item's title and detail. Artist, album, year and shoutcast are
 * always blanked.
 */
final class LegacyShowInfoRunnable implements Runnable {
        final Audio145943 activity;
        final AudioItem item;

        LegacyShowInfoRunnable(Audio145943 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            activity.resetLookupStatus();
            activity.dismissTrackInfoDialog();
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDetail = item.getDetail();
            // The fields are saved before the flag and the dialog, as on the lookup path.
            activity.saveTrackInfo();
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
