package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Class CacheServiceConnection10 handles cache service connect and disconnect */
final class CacheServiceConnection10 implements ServiceConnection {

	/** The activity instance */
	final Audio146013 activity;

	/**
	 * Instantiates a cache service connection
	 * 
	 * @param activity
	 *            the activity
	 */
	CacheServiceConnection10(Audio146013 activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.
	 * ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The service is stored and the bound flag set before switchCache, so the cache file is
		// chosen as soon as the binding exists.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.cacheBound = true;
		// This activity uses its own cache file name.
		activity.cacheService.switchCache("Audio146013_cache.dat");
		Audio146013.class.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.ServiceConnection#onServiceDisconnected(android.content
	 * .ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.cacheBound = false;
		// Cache updates stop on disconnect, since they rely on the cache service.
		Audio146013.clearCacheState(activity);
		Audio146013.class.getName();
	}

}
