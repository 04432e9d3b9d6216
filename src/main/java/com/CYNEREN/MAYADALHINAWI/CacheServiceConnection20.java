/*
 * Stores the AudioCacheService once it is bound and points it at the activity's own cache file. On
 * disconnect it clears dialogShown and resets the activity's cache state through clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection {
	
	final Audio145939 activity;
	
	CacheServiceConnection20(Audio145939 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		
		activity.audioCacheService = (AudioCacheService) binder.getService();
		
		// dialogShown tracks whether the cache service is connected. It is set true here and false
		// on disconnect.
		activity.dialogShown = true;
		
		// The cache file is switched as soon as the service is bound.
		activity.audioCacheService.switchCache("Audio145939_cache.dat");
		
		Audio145939.class.getName();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.dialogShown = false;
		
		Audio145939.clearCacheState(activity);
		
		Audio145939.class.getName();
	}
}
