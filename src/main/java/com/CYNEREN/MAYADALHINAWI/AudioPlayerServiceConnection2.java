/*
 * Does the same connection work for the Audio145999 screen. On connect, it stores the playback
 * service, updates the seek bar, and starts blinking if playback is paused. It then gives the
 * service this screen's playlist when the service has none or an empty one. If the service's
 * playlist is the same one, the screen and its adapter adopt the service's instance. A second
 * seek-bar update follows the playlist work.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlayerServiceConnection2 implements ServiceConnection
{
    final Audio145999 activity;
    
    AudioPlayerServiceConnection2(Audio145999 audio)
    { activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    { activity.audioService = (AudioService) ((ServiceBinder)binder).getService();
      activity.serviceStarted = true;
      activity.updateSeekBar();
    com.CYNEREN.MAYADALHINAWI.Audio145999.class.getSimpleName();

      
      if (activity.audioService.getState() == PlayerState.Paused)
    activity.seekUpdater.startBlinking();

      
      if (activity.playlist != null && activity.audioService != null)
      {
        Object servicePlaylist = activity.audioService.getPlaylist();
        
        // A non-empty playlist that isSamePlaylist rejects stays in the service untouched, and the
        // screen keeps its own list.
        if (servicePlaylist == null || ((Playlist)servicePlaylist).size() == 0)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
          activity.audioService.setClientName(com.CYNEREN.MAYADALHINAWI.Audio145999.class.getName());
        }
        else if (activity.playlist.isSamePlaylist((Playlist)servicePlaylist))
        {
          // From here on, the screen, adapter and service share one Playlist object.
          activity.playlist = (Playlist)servicePlaylist;
          activity.audioService.refresh();
          activity.audioService.setClientName(com.CYNEREN.MAYADALHINAWI.Audio145999.class.getName());
    com.CYNEREN.MAYADALHINAWI.Audio145999.class.getName();
          Object adapter = activity.getListAdapter();
          
          if (adapter != null)
            ((PlaylistAdapter)adapter).setPlaylist((Playlist)servicePlaylist);
        }
        
    com.CYNEREN.MAYADALHINAWI.Audio145999.class.getName();
        
        // The list is set up again only while an initial sync is pending.
        if (activity.needsInitialSync)
        {
          activity.updateListView(activity.getListView());
        }
      }
      
      // Repeats the update so the bar matches the playlist state after syncing.
      activity.updateSeekBar();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    { activity.serviceStarted = false;
    }
}
