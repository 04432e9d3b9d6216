/*
 * Closes progress dialog 3 on Audio145999 and passes the item and its loaded metadata to
 * applyTrackMetadata. It then resets the scroll offset, marks the info as shown and opens dialog
 * 2.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackLoadedRunnable implements Runnable
{
    final Audio145999 activity;
    final AudioItem item;
    final TrackMetadata source;
    
    TrackLoadedRunnable(Audio145999 audio, AudioItem audioItem, TrackMetadata metadata)
    { activity = audio;
      item = audioItem;
      source = metadata;
      
    }
    
    @Override
    public final void run()
    {activity.removeDialog(3);
      activity.applyTrackMetadata(item, source);
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
    }
}
