package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast
 * are always blanked.
 */
final class ShowInfoRunnable946 implements Runnable {
        final Audio145946 activity;
        final AudioItem item;

        ShowInfoRunnable946(Audio145946 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            // The scroll position is reset before the flag and the dialog, as on the lookup path.
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
