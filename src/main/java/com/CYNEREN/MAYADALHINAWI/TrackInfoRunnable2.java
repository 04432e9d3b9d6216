/*
 * Closes progress dialog 3 and clears the pending task and fetched item before setting fields, so
 * no lookup stays recorded once the dialog opens. trackInfoScrollY returns to 0, the offset
 * ScrollToPositionRunnable4 restores, and showingTrackInfo is set before showDialog.
 */
package com.CYNEREN.MAYADALHINAWI;

/**
 * Shows dialog 2 using only the item's title and description. Every other field is blanked.
 */
final class TrackInfoRunnable2 implements Runnable
{
    final Audio145998 activity;
    final AudioItem item;
    
    TrackInfoRunnable2(Audio145998 audio, AudioItem audioItem)
    { activity = audio;
      item = audioItem;
      
    }
    
    @Override
    public final void run()
    {activity.removeDialog(3);
    activity.gettingTrackItem = null;
      activity.trackInfoTask = null;
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
    }
}
