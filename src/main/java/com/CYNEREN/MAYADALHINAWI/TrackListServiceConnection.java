/*
 * Wires Audio145948 to the playback service once it is bound. It stores the service, syncs the
 * seek bar and the paused blink, then reconciles the activity's playlist with the service's.
 * Disconnecting only clears the bound flag.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TrackListServiceConnection implements ServiceConnection {
	final Audio145948 activity;
    
    TrackListServiceConnection(Audio145948 activity) {
    	this.activity = activity;
    }
    
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	activity.serviceBound = true;
    	activity.updateSeekBar();
        Audio145948.class.getSimpleName();
    	if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlink();
        }
    	if ((activity.playlist != null) && (activity.audioService != null)) {
    		Playlist temp = activity.audioService.getPlaylist();
    		if ((temp != null) && (temp.size() != 0)) {
	    		// When the service holds a matching non-empty playlist, the activity adopts the
	    		// service's instance so both share one object, and the adapter is pointed at it. A
	    		// different non-empty playlist is left untouched.
	    		if (activity.playlist.isSamePlaylist(temp)) {
	    			activity.playlist = temp;
	    			activity.audioService.refresh();
	    			activity.audioService.setClientName(Audio145948.class.getName());
	    			Audio145948.class.getName();
	    			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
	    			if (adapter != null) {
	    				adapter.setPlaylist(temp);
	    			}
	    		}
    		} else {
    			// A null or empty service playlist is replaced by the activity's own.
    			activity.audioService.setPlaylist(activity.playlist);
    			activity.audioService.refresh();
    			activity.audioService.setClientName(Audio145948.class.getName());
    		}
    		Audio145948.class.getName();
    		// The list is set up again only when a list refresh is pending.
    		if (activity.needsListRefresh) {
	    		activity.updateList(activity.getListView());
    		}
    	}
    	// Called a second time because the playlist may have changed above.
    	activity.updateSeekBar();
    }

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
