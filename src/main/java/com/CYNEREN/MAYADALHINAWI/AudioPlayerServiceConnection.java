/*
 * Connects the Audio145998 screen to the playback service and records whether that service is
 * connected. On connect, it stores the service, updates the seek bar, and makes the time view
 * blink when playback is paused. It then reconciles playlists. A missing or empty service playlist
 * receives the screen's playlist. A matching one replaces the screen's copy and is handed to the
 * list adapter.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioPlayerServiceConnection implements ServiceConnection
{
    final Audio145998 activity;
    
    AudioPlayerServiceConnection(Audio145998 audio)
    { activity  = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    { activity.audioService = (AudioService) ((ServiceBinder)binder).getService();
      activity.serviceStarted = true;
      activity.updateSeekBar();
      com.CYNEREN.MAYADALHINAWI.Audio145998.class.getSimpleName();
      
      if (activity.audioService.getState() == PlayerState.Paused)
        activity.seekUpdater.startBlinking();
      
      if (activity.playlist != null && activity.audioService != null)
      {
        Object servicePlaylist = activity.audioService.getPlaylist();
        
        // A non-empty service playlist that isSamePlaylist rejects is left alone, and the screen
        // keeps its own.
        if (servicePlaylist == null || ((Playlist)servicePlaylist).size() == 0)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refresh();
          activity.audioService.setClientName(com.CYNEREN.MAYADALHINAWI.Audio145998.class.getName());
        }
        else if (activity.playlist.isSamePlaylist((Playlist)servicePlaylist))
        {
          // After this assignment, the screen, the adapter and the service all hold the same
          // Playlist object.
          activity.playlist = (Playlist)servicePlaylist;
          activity.audioService.refresh();
          activity.audioService.setClientName(com.CYNEREN.MAYADALHINAWI.Audio145998.class.getName());
          com.CYNEREN.MAYADALHINAWI.Audio145998.class.getName();
          Object adapter = activity.getListAdapter();
          
          if (adapter != null)
            ((PlaylistAdapter)adapter).setPlaylist((Playlist)servicePlaylist);
        }
        
        com.CYNEREN.MAYADALHINAWI.Audio145998.class.getName();
        
        // The list is set up again only while an initial sync is still pending.
        if (activity.needsInitialSync)
        {
          activity.updateListView(activity.getListView());
        }
      }
      
      // Runs again after the playlist work, so the bar reflects any playlist just set.
      activity.updateSeekBar();
  }
    
    /**
     * Only the flag is cleared; audioService still holds its last reference.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    { activity.serviceStarted = false;
    }
}
