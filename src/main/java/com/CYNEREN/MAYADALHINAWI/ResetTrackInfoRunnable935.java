package com.CYNEREN.MAYADALHINAWI;

/**
 * Closes dialog 3 and drops the lookup. It then shows dialog 2 with only the item's title and
 * description; the other fields are blank.
 */
final class ResetTrackInfoRunnable935 implements Runnable {
     final AudioItem ResetTrackInfoRunnable935145935;
     final Audio145935 activity;

    ResetTrackInfoRunnable935(Audio145935 audio145935, AudioItem AudioItem)
    {

        this.activity = audio145935;
        this.ResetTrackInfoRunnable935145935 = AudioItem;

    }

         @Override
         public void run()

    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = ResetTrackInfoRunnable935145935.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = ResetTrackInfoRunnable935145935.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }

}
