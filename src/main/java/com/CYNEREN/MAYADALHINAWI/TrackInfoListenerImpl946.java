package com.CYNEREN.MAYADALHINAWI;

/**
 * Copies a lookup result into the activity's track-info fields, then shows dialog 2.
 */
final class TrackInfoListenerImpl946 implements TrackInfoListener2 {
        final Audio145946 activity;
        final AudioItem item;

        TrackInfoListenerImpl946(Audio145946 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo result) {
            activity.removeDialog(3);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTitle = item.getTitle();
            // A null result still opens the dialog, with artist, album and year left blank.
            if (result != null) {
                activity.trackInfoArtist = result.getArtist();
                activity.trackInfoAlbum = result.getAlbum();
                activity.trackInfoYear = result.getYear();
            } else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            // The scroll position is reset before showingTrackInfo is set and the dialog is shown.
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.trackInfoTask = null;
            activity.showDialog(2);
        }
    }
