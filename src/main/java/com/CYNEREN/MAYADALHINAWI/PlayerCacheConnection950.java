/*
 * Binds Audio145950 to the audio cache service. Connecting stores the service, marks it bound and
 * points it at this activity's cache file. Disconnecting clears the flag and the activity's cache
 * state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection950 implements ServiceConnection {
	final Audio145950 activity;
	PlayerCacheConnection950(Audio145950 activity) {
		this.activity = activity;
	}
	
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	activity.serviceBound = true;
    	// The service is switched to this activity's own cache file name on every connect, after
    	// the service reference and bound flag are set.
    	activity.audioCacheService.switchCache("Audio145950_cache.dat");
    	Audio145950.class.getName();
    }
    
    @Override
	public final void onServiceDisconnected(ComponentName name) {
    	activity.serviceBound = false;
    	Audio145950.clearCacheState(activity);
    	Audio145950.class.getName();
    }
}
