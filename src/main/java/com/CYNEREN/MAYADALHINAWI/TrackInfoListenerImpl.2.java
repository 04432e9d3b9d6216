package com.CYNEREN.MAYADALHINAWI;

/**
 * Copies a lookup result into the activity's track-info fields, saves them, then shows dialog 2.
 */
final class TrackInfoListenerImpl implements TrackInfoListener2 {
        final Audio145946 activity;
        final AudioItem item;

        TrackInfoListenerImpl(Audio145946 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo result) {
            activity.removeDialog(3);
            activity.resetLookupStatus();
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
            activity.trackInfoDetail = item.getDetail();
            // The fields are saved before showingTrackInfo is set and the dialog is shown.
            activity.saveTrackInfo();
            activity.showingTrackInfo = true;
            activity.dismissTrackInfoDialog();
            activity.showDialog(2);
        }
    }
