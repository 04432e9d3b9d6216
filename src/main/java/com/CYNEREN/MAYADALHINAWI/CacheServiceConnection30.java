/*
 * Connects Audio145966 to the cache service. On connect it stores the service, sets serviceBound
 * and switches the service to this activity's cache file. On disconnect it clears serviceBound and
 * then calls clearCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30 implements ServiceConnection {
   final Audio145966 audio;

   CacheServiceConnection30(Audio145966 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName className, IBinder binder) {
      this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.serviceBound = true;
      this.audio.audioCacheService.switchCache("Audio145966_cache.dat");
      Audio145966.class.getName();
   }

   public final void onServiceDisconnected(ComponentName className) {
      // The flag is cleared before clearCacheState runs.
      this.audio.serviceBound = false;
      Audio145966.clearCacheState(this.audio);
      Audio145966.class.getName();
   }
}
