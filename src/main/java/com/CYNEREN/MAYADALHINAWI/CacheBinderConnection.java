/*
 * Connects Audio145967 to the cache service. On connect it stores the service, sets cacheBound and
 * switches the service to this activity's cache file. On disconnect it clears cacheBound and calls
 * onCacheDisconnected.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheBinderConnection implements ServiceConnection {
   final Audio145967 audio;

   CacheBinderConnection(Audio145967 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName className, IBinder binder) {
      // The binder must be a ServiceBinder, or the cast throws ClassCastException.
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheBound = true;
      // The cache file is switched only after the service field and flag are set.
      this.audio.cacheService.switchCache("Audio145967_cache.dat");
      Audio145967.class.getName();
   }

   /**
    * Only the bound flag is cleared; cacheService keeps its last value.
    */
   public final void onServiceDisconnected(ComponentName className) {
      this.audio.cacheBound = false;
      Audio145967.onCacheDisconnected(this.audio);
      Audio145967.class.getName();
   }
}
