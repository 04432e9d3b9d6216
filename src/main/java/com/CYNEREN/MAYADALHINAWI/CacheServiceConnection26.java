/*
 * Connects Audio145952 to its cache service. On connect it casts the binder to reach the
 * AudioCacheService, marks the service ready and switches to the activity's own cache file. On
 * disconnect it clears that flag and tells the activity the service was lost.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
	final Audio145952 activity;
	CacheServiceConnection26(Audio145952 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.activity.serviceReady = true;
		this.activity.cacheService.switchCache("Audio145952_cache.dat");
		Audio145952.class.getName();
	}

	public final void onServiceDisconnected(ComponentName className) {
		this.activity.serviceReady = false;
		this.activity.onCacheServiceLost();
		Audio145952.class.getName();
	}
}
