package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and aligns its playlist with the activity's.
 */
final class PlayerServiceConnection implements ServiceConnection {
	final PlayerActivity activity;
	PlayerServiceConnection(PlayerActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	// Throws ClassCastException if the binder is not a ServiceBinder returning an
    	// AudioService.
    	activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    	activity.isBound = true;
    	activity.updatePausePlay();
    	activity.updateSeekBar();
    	if (activity.audioService.getState() == PlayerState.Paused) {
    		activity.updateRepeat();
    	}
    	if ((activity.playlist != null) && (activity.audioService != null)) {
    		Playlist temp = activity.audioService.getPlaylist();
    		// If the service list is non-empty and matches, the activity and adapter take the
    		// service's instance. If it does not match, both are left unchanged.
    		if ((temp != null) && (temp.size() != 0)) {
	    		if (activity.playlist.matches(temp)) {
	    			activity.playlist = temp;
	    			activity.audioService.prepare();
	    			activity.audioService.setActivityClass(activity.getActivityClass());
	    			activity.getActivityClass();
	    			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
	    			if (adapter != null) {
	    				adapter.setPlaylist(temp);
	    			}
	    		}
    		} else {
    			// If the service has no list or an empty one, it gets the activity's playlist and
    			// is prepared.
    			activity.audioService.setPlaylist(activity.playlist);
    			activity.audioService.prepare();
    			activity.audioService.setActivityClass(activity.getActivityClass());
    		}
    		activity.getActivityClass();
    		// Button states are set before sync.
    		if (activity.needsSync) {
	    		activity.setButtonStates();
	            activity.sync();
    		}
    	}
    	// Runs in every case, reconciled or not.
    	activity.scrollToPlaying();
    }

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.isBound = false;
	}
}
