/*
 * Receives the track-info lookup result for one item, copies it into the activity's track fields,
 * closes dialog 3 and shows dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class LegacyTrackInfoListener implements TrackInfoListener2 {
        final Audio145943 activity;
        final AudioItem item;

        LegacyTrackInfoListener(Audio145943 audio, AudioItem item) {
            this.activity = audio;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            activity.removeDialog(3);
            activity.trackInfoItem = null;
            activity.trackTitle = item.getTitle();
            // A null result blanks artist, album and year rather than keeping values from an
            // earlier lookup. Title and description always come from the item.
            if (info != null) {
                activity.trackArtist = info.getArtist();
                activity.trackAlbum = info.getAlbum();
                activity.trackYear = info.getYear();
            } else {
                activity.trackArtist = "";
                activity.trackAlbum = "";
                activity.trackYear = "";
            }
            activity.trackShoutcast = "";
            activity.trackDescription = item.getDescription();
            // The scroll offset is reset before showingTrackInfo is set and the dialog is shown.
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            // metadataTask is cleared only after the fields are set; once it is null, the
            // loading-cancel listener does nothing.
            activity.metadataTask = null;
            activity.showDialog(2);
        }
    }
