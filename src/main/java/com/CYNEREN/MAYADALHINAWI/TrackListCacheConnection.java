/*
 * Binds Audio145948 to the audio cache service. Connecting stores the service, marks it bound and
 * points it at this activity's cache file. Disconnecting clears the flag and the activity's cache
 * state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TrackListCacheConnection implements ServiceConnection {
	final Audio145948 activity;
    
    TrackListCacheConnection(Audio145948 activity) {
    	this.activity = activity;
    }
    
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	activity.cacheServiceBound = true;
    	// The shared service is switched to this activity's own cache file name on every connect,
    	// after the service reference and bound flag are set.
    	activity.cacheService.switchCache("Audio145948_cache.dat");
    	Audio145948.class.getName();
    }
    
    @Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		Audio145948.clearCacheState(activity);
		Audio145948.class.getName();
	}
}
