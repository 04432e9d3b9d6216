/*
 * Holds the item and metadata passed in at construction and hands both, in that order, to
 * setTrackInfo when run.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Replaces dialog 3 with track-info dialog 2 filled from the item and its metadata.
 */
final class PlayTrackRunnable4 implements Runnable {
     final TrackMetadata PlayTrackRunnable4145936;
     final AudioItem PlayTrackRunnable4145937;
     final Audio145936 activity;

    PlayTrackRunnable4(Audio145936 audio145936,  AudioItem trackmetadata145937,  TrackMetadata trackmetadata145938)

    {
       this.activity = audio145936;
       
        this.PlayTrackRunnable4145937 = trackmetadata145937;
        this.PlayTrackRunnable4145936 = trackmetadata145938;
        
    }

     @Override
     public void run() 
      {
       activity.removeDialog(3);
       // The fields are filled and the scroll offset zeroed before showDialog(2), so the dialog is
       // built or prepared from the new track.
       activity.setTrackInfo(this.PlayTrackRunnable4145937, this.PlayTrackRunnable4145936);
       activity.trackInfoScrollY = 0;
       activity.showingTrackInfo = true;
       activity.showDialog(2);
    }

}
