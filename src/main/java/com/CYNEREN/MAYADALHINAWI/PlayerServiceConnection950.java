/*
 * Wires Audio145950 to the playback service once it is bound. It stores the service, syncs the
 * play/pause buttons, the seek bar and the paused blink, then reconciles the activity's playlist
 * with the one the service holds. Disconnecting only clears the bound flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection950 implements ServiceConnection {
	final Audio145950 activity;
	PlayerServiceConnection950(Audio145950 activity) {
		this.activity = activity;
	}
	
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	activity.isBound = true;
    	activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    	activity.updateSeekBar();
    	if (activity.audioService.getState() == PlayerState.Paused) {
    		activity.startTimeBlinking();
    	}
    	if ((activity.playlist != null) && (activity.audioService != null)) {
    		Playlist temp = activity.audioService.getPlaylist();
    		if ((temp != null) && (temp.size() != 0)) {
	    		// When the service already holds a matching non-empty playlist, the activity
	    		// adopts the service's instance so both share one object, and the adapter is
	    		// pointed at it. A different non-empty playlist is left untouched.
	    		if (activity.playlist.isSamePlaylist(temp)) {
	    			activity.playlist = temp;
	    			activity.audioService.refresh();
	    			activity.audioService.setClientName(Audio145950.class.getName());
	    			Audio145950.class.getName();
	    			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
	    			if (adapter != null) {
	    				adapter.setPlaylist(temp);
	    			}
	    		}
    		} else {
    			// A null or empty service playlist is replaced by the activity's own.
    			activity.audioService.setPlaylist(activity.playlist);
    			activity.audioService.refresh();
    			activity.audioService.setClientName(Audio145950.class.getName());
    		}
    		Audio145950.class.getName();
    		// The list is set up again, which starts the first track when a sync is pending.
    		if (activity.needsSync) {
	    		activity.updatePlaylistView(activity.getListView());
    		}
    	}
    	// Called a second time because the playlist may have changed above.
    	activity.updateSeekBar();
    }

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.isBound = false;
	}
}
