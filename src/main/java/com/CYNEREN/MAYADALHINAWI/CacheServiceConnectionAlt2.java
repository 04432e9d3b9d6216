/*
 * Handles the bind result for the cache service of Audio145972. On connect it stores the service
 * from the binder, sets serviceBound and switches the service to this screen's own cache file. On
 * disconnect it clears the flag and the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
   final Audio145972 activity;
   
   CacheServiceConnectionAlt2(Audio145972 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Both casts assume a ServiceBinder that returns an AudioCacheService; any other binder
      // throws ClassCastException.
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.audioCacheService.switchCache("Audio145972_cache.dat");
      Audio145972.class.getName();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag is cleared before clearCacheState runs.
      this.activity.serviceBound = false;
      Audio145972.clearCacheState(this.activity);
      Audio145972.class.getName();
   }
}
