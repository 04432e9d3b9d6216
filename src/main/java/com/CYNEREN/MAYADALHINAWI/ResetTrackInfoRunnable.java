package com.CYNEREN.MAYADALHINAWI;

/**
 * Closes dialog 3 and drops the lookup. It then shows dialog 2 with only the item's title and
 * description; the other fields are blank.
 */
final class ResetTrackInfoRunnable implements Runnable {
     final AudioItem ResetTrackInfoRunnable145936;
     final Audio145936 activity;

    ResetTrackInfoRunnable(Audio145936 audio145936, AudioItem AudioItem)
    {

        this.activity = audio145936;
        this.ResetTrackInfoRunnable145936 = AudioItem;

    }

         @Override
         public void run()

    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = ResetTrackInfoRunnable145936.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = ResetTrackInfoRunnable145936.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }

}
