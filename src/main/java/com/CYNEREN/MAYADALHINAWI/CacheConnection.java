/*
 * Binds Audio146011 to the cache service. On connect it stores the service, sets cacheServiceBound
 * and switches the service to the activity's own cache file. On disconnect it clears the flag and
 * then the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
  final Audio146011 activity;

  CacheConnection(Audio146011 activity) {
    super();
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.activity.cacheServiceBound = true;
    this.activity.cacheService.switchCache("Audio146011_cache.dat");
    Audio146011.class.getName();
  }

  public final void onServiceDisconnected(ComponentName name) {
    this.activity.cacheServiceBound = false;
    Audio146011.clearCacheState(this.activity);
    Audio146011.class.getName();
  }
}
