package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TrackListCacheConnection implements ServiceConnection {
	final TrackListActivity activity;
    
    TrackListCacheConnection(TrackListActivity activity) {
    	this.activity = activity;
    }
    
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	// The cache is loaded from a file name that differs from the one PlayerCacheConnection
    	// uses.
    	activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	activity.cacheBound = true;
    	activity.audioCacheService.loadCache("Audio145948_cache.dat");
    	activity.getActivityClass();
    }
    
    @Override
	public final void onServiceDisconnected(ComponentName name) {
		// The cache task is removed on disconnect because it reads audioCacheService.
		activity.cacheBound = false;
		activity.removeCacheTask();
		activity.getActivityClass();
	}
}
