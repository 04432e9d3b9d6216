/*
 * Holds the item and metadata passed in at construction and hands both, in that order, to
 * setTrackInfo when run.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Replaces dialog 3 with track-info dialog 2 filled from the item and its metadata.
 */
final class PlayTrackRunnable22 implements Runnable {
     final TrackMetadata PlayTrackRunnable22145937;
     final AudioItem PlayTrackRunnable22145938;
     final Audio145937 activity;

    PlayTrackRunnable22(Audio145937 audio145937,  AudioItem trackmetadata145938,  TrackMetadata trackmetadata145939)

    {
       this.activity = audio145937;
       
        this.PlayTrackRunnable22145938 = trackmetadata145938;
        this.PlayTrackRunnable22145937 = trackmetadata145939;
        
    }

     @Override
     public void run() 
      {
       activity.removeDialog(3);
       
       // The fields are filled and the scroll offset zeroed before showDialog(2), so the dialog is
       // built or prepared from the new track.
       activity.setTrackInfo(this.PlayTrackRunnable22145938, this.PlayTrackRunnable22145937);
       
       activity.trackInfoScrollY = 0;
       activity.showingTrackInfo = true;
       activity.showDialog(2);
       
    }

}
