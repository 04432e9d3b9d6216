/*
 * Callback that takes an item's loaded track info, copies it into Audio145915's track-info fields,
 * closes dialog 3 and opens dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallbackV2 implements TrackInfoListener2 {
    final Audio145915 audio;
    final AudioItem item;

    TrackInfoCallbackV2(Audio145915 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null track still shows the dialog, using blank artist, album and year next to the
        // item's own title and description.
        if (track != null) {
            this.audio.trackInfoArtist = track.getArtist();
            this.audio.trackInfoAlbum = track.getAlbum();
            this.audio.trackInfoYear = track.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The task is cleared, so a later cancel through CancelLoadListenerV2 has nothing to stop.
        this.audio.asyncTask = null;
        this.audio.showDialog(2);
    }
}
