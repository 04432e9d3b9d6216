package com.CYNEREN.MAYADALHINAWI;

// Fills the track info fields from the loaded info (empty when none) and shows the info dialog.
final class ShowTrackInfoCallback implements TrackInfoListener2 {

    final Audio145989 activity;
    final AudioItem item;

    ShowTrackInfoCallback(Audio145989 activity, AudioItem item) {
        this.activity    = activity;
        this.item   = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);

        // The pending item is cleared first; every field is set below, so nothing from a previous
        // track remains.
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, with artist, album and year blank.
        if (info != null) {
            this.activity.trackInfoArtist    = info.getArtist();
            this.activity.trackInfoAlbum     = info.getAlbum();
            this.activity.trackInfoYear      = info.getYear();
        } else {
            this.activity.trackInfoArtist    = "";
            this.activity.trackInfoAlbum     = "";
            this.activity.trackInfoYear      = "";
        }
        // The shoutcast field is always blank on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();

        this.activity.trackInfoScrollY = 0;
        // The flag is raised before showDialog(2), so it is already true when the dialog appears;
        // the dialog listeners lower it again.
        this.activity.showingTrackInfo = true;

        this.activity.infoTask = null;

        this.activity.showDialog(2);
    }
}
