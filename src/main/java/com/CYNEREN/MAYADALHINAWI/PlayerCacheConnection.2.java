package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
	final PlayerActivity activity;
	PlayerCacheConnection(PlayerActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	// This file name differs from the one TrackListCacheConnection loads.
    	activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	activity.serviceBound = true;
    	activity.audioCacheService.loadCache("Audio145950_cache.dat");
    	activity.getActivityClass();
    }
    
    @Override
	public final void onServiceDisconnected(ComponentName name) {
    	activity.serviceBound = false;
    	// The cache task is dropped on disconnect since it depends on audioCacheService.
    	activity.removeCacheTask();
    	activity.getActivityClass();
    }
}
