/*
 * Sets the activity's cacheService and cacheBound when the cache service binds, and clears only
 * the flag when the link drops.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
   final Audio145906 activity;

   CacheServiceConnection12(Audio145906 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
      // throw.
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheBound = true;
      // Once bound, the cache switches to this activity's own cache file.
      this.activity.cacheService.switchCache("Audio145906_cache.dat");
      Audio145906.class.getName();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // On loss only the flag is cleared; cacheService is not reset here.
      this.activity.cacheBound = false;
      Audio145906.class.getName();
   }
}
