/*
 * Connects Audio145935 to the audio cache service. On connect it stores the service, sets
 * playerBindingPending and points the cache at this screen's own file. On disconnect it clears the
 * flag and resets the activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection935 implements ServiceConnection {
         final Audio145935 activity;

    CacheServiceConnection935(Audio145935 audio145935)
    {

       this.activity = audio145935;
       
    }

         @Override
         public void onServiceConnected(ComponentName componentname, IBinder ibinder)
         {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.playerBindingPending = true;
        // This needs audioCacheService, which is assigned two lines above.
        activity.audioCacheService.switchCache("Audio145935_cache.dat");
        Audio145935.class.getName();
    }

         @Override
         public void onServiceDisconnected(ComponentName componentname)
         {
        activity.playerBindingPending = false;
        activity.resetCacheState();
        Audio145935.class.getName();
    }
}
