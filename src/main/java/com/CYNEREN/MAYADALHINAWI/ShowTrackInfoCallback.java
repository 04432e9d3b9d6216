package com.CYNEREN.MAYADALHINAWI;

// Fills the track info fields from the loaded info (empty when none) and shows the info dialog.
final class ShowTrackInfoCallback implements TrackInfoListener2 {

    final Audio145990 activity;
    final AudioItem item;

    ShowTrackInfoCallback(Audio145990 activity, AudioItem item) {
        this.activity    = activity;
        this.item   = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.activity.removeDialog(3);

        // Fields are cleared before refilling, so nothing from a previous track remains.
        Audio145990.clearTrackInfo(activity);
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
        this.activity.trackInfoUrl       = this.item.getUrl();

        Audio145990.refreshInfoPanel(activity);
        // The flag is raised before showDialog(2), so it is already true when the dialog appears;
        // the dialog listeners lower it again.
        this.activity.showingTrackInfo = true;

        Audio145990.resetInfoTask(activity);

        this.activity.showDialog(2);
    }
}
