/*
 * Handles the bind result for the cache service of Audio145969. On connect it stores the service
 * taken from the binder, marks it bound and switches it to this screen's cache file. On disconnect
 * it clears the bound flag and the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection {
   final Audio145969 activity;
   
   CacheServiceConnection32(Audio145969 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioCacheService, or a cast throws
      // ClassCastException.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.switchCache("Audio145969_cache.dat");
      Audio145969.class.getName();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag is cleared before clearCacheState runs.
      this.activity.cacheServiceBound = false;
      Audio145969.clearCacheState(this.activity);
      Audio145969.class.getName();
   }
}
