/*
 * Stores the lookup result for one Audio145998 item in the screen's track-info fields and swaps
 * progress dialog 3 for info dialog 2. A null result leaves artist, album and year blank. The item
 * supplies the title and description. gettingTrackItem and trackInfoTask are cleared.
 */
package com.CYNEREN.MAYADALHINAWI;

final class TrackInfoCallback3 implements TrackInfoListener2
{
    final Audio145998 activity;
    final AudioItem item;
    
    TrackInfoCallback3(Audio145998 audio, AudioItem audioItem)
    {activity = audio;
      item = audioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info)
    {activity.removeDialog(3);
    activity.gettingTrackItem = null;
      activity.trackInfoTitle = item.getTitle();
      
      if (info != null)
      {
          activity.trackInfoArtist = info.getArtist();
          activity.trackInfoAlbum = info.getAlbum();
          activity.trackInfoYear = info.getYear();
      }
      else
      {
          activity.trackInfoArtist = "";
          activity.trackInfoAlbum = "";
          activity.trackInfoYear = "";
      }
      
      // Title and description always come from the item, never from the result.
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      // This is the offset ScrollToPositionRunnable4 restores, so the new dialog starts at the
      // top.
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.trackInfoTask = null;
      activity.showDialog(2);
    }
}
