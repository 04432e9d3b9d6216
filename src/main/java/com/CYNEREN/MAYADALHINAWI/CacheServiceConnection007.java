package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection007 implements ServiceConnection {
  final Audio146007 activity;

  CacheServiceConnection007(Audio146007 activity) {
    super();
    this.activity = activity;
  }

  /**
   * Points the cache service at this activity's own cache file, so its entries stay apart from
   * other screens'.
   */
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.activity.audioServiceAttached = true;
    this.activity.cacheService.switchCache("Audio146007_cache.dat");
    Audio146007.class.getName();
  }

  /**
   * The attached flag is cleared before clearCacheState runs.
   */
  public final void onServiceDisconnected(ComponentName name) {
    this.activity.audioServiceAttached = false;
    Audio146007.clearCacheState(this.activity);
    Audio146007.class.getName();
  }
}
