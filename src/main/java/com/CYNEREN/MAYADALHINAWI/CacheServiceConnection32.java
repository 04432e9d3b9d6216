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
      this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      // Selects the cache file named after this activity, on every connect.
      this.activity.audioCacheService.switchCache("Audio145969_cache.dat");
      Audio145969.getSavedPosition();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag is cleared before onCacheDisconnected runs.
      this.activity.serviceBound = false;
      Audio145969.onCacheDisconnected(this.activity);
      Audio145969.getSavedPosition();
   }
}
