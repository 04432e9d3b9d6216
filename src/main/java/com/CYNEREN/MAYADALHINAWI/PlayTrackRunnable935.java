/*
 * Carries an item and its loaded metadata to the screen as a posted task; run then does all the
 * dialog work.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Replaces dialog 3 with track-info dialog 2 filled from the item and its metadata.
 */
final class PlayTrackRunnable935 implements Runnable {
     final TrackMetadata PlayTrackRunnable935145935;
     final AudioItem PlayTrackRunnable935145936;
     final Audio145935 activity;

    PlayTrackRunnable935(Audio145935 audio145935,  AudioItem trackmetadata145936,  TrackMetadata trackmetadata145935)

    {
       this.activity = audio145935;
       
        this.PlayTrackRunnable935145936 = trackmetadata145936;
        this.PlayTrackRunnable935145935 = trackmetadata145935;
        
    }

     @Override
     public void run() 
      {
       activity.removeDialog(3);
       // setTrackInfo fills the fields and the scroll resets to the top before showDialog(2), with
       // showingTrackInfo already set.
       activity.setTrackInfo(this.PlayTrackRunnable935145936, this.PlayTrackRunnable935145935);
       activity.trackInfoScrollY = 0;
       activity.showingTrackInfo = true;
       activity.showDialog(2);
    }

}
