/*
 * Binds Audio146009 to the cache service. On connect it stores the service, sets
 * audioServiceAttached and switches the service to the activity's own cache file. On disconnect it
 * clears that flag and the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
  final Audio146009 activity;

  CacheServiceConnection9(Audio146009 activity) {
    super();
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.activity.audioServiceAttached = true;
    // Must come after the assignment above, since it is called through that field.
    this.activity.audioCacheService.switchCache("Audio146009_cache.dat");
    Audio146009.class.getName();
  }

  /**
   * The attached flag is cleared before clearCacheState runs.
   */
  public final void onServiceDisconnected(ComponentName name) {
    this.activity.audioServiceAttached = false;
    Audio146009.clearCacheState(this.activity);
    Audio146009.class.getName();
  }
}
