package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track-info fields from a lookup result and shows dialog 2. Title and source always
 * come from the item itself.
 */
final class TrackInfoCallback11 implements TrackInfoListener2 {
     final AudioItem TrackInfoCallback11145936;
     final Audio145936 activity;

    TrackInfoCallback11(Audio145936 audio145936, AudioItem AudioItem1)
    {

        this.activity = audio145936;
        this.TrackInfoCallback11145936 = AudioItem1;

    }

         @Override
         public void onTrackInfoLoaded( TrackInfo trackinfo)
       {
        activity.removeDialog(3);
        activity.clearInfoTask();
        activity.trackInfoTitle = TrackInfoCallback11145936.getTitle();
        // A null result blanks artist, album and year rather than failing. Shoutcast is always
        // blank here.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoSource = TrackInfoCallback11145936.getUrl();
        activity.updateTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.resetTrackInfo();
        activity.showDialog(2);
    }

}
