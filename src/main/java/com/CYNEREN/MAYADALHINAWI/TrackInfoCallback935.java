/*
 * Takes a tag lookup's result for Audio145935: it clears the activity's pending item and task,
 * writes every track-info field, and replaces dialog 3 with dialog 2.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Fills the track-info fields from a lookup result and shows dialog 2. Title and description
 * always come from the item itself.
 */
final class TrackInfoCallback935 implements TrackInfoListener2 {
     /**
      * TrackInfoCallback935145935 holds the item whose title and description fill the dialog,
      * whatever the lookup returns.
      */
     final AudioItem TrackInfoCallback935145935;
     final Audio145935 activity;

    TrackInfoCallback935(Audio145935 audio145935, AudioItem AudioItem1)
    {

        this.activity = audio145935;
        this.TrackInfoCallback935145935 = AudioItem1;

    }

         @Override
         public void onTrackInfo( TrackInfo trackinfo)
       {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = TrackInfoCallback935145935.getTitle();
        // A null trackinfo means no tags were read, so artist, album and year become empty strings
        // instead of keeping an earlier track's values.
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
        // Shoutcast is blanked on both paths, since TrackInfo has no such field.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = TrackInfoCallback935145935.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task is nulled only once every field is set and the flag raised, so no lookup stays
        // recorded as running once dialog 2 opens.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

}
