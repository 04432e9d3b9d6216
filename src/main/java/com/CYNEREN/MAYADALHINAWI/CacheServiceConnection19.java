/*
 * Binding stores the cache service on the activity, sets playerBindingPending and switches the
 * service to Audio145936_cache.dat. Losing the binding clears the flag and calls resetCacheState.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {
         final Audio145936 activity;

    CacheServiceConnection19(Audio145936 audio145936)
    {

       this.activity = audio145936;
       
    }

         @Override
         public void onServiceConnected(ComponentName componentname, IBinder ibinder)
         {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.playerBindingPending = true;
        activity.audioCacheService.switchCache("Audio145936_cache.dat");
        Audio145936.class.getName();
    }

         @Override
         public void onServiceDisconnected(ComponentName componentname)
         {
        activity.playerBindingPending = false;
        activity.resetCacheState();
        Audio145936.class.getName();
    }
}
