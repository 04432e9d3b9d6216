/*
 * Binding stores the cache service on the activity, sets cacheBound and switches the service to
 * Audio145937_cache.dat. Losing the binding clears the flag and calls clearCacheState with the
 * activity.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
         final Audio145937 activity;

    CacheServiceConnection23(Audio145937 audio145937)
    {

       this.activity = audio145937;
       
    }

         @Override
         public void onServiceConnected(ComponentName componentname, IBinder ibinder)
         {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio145937_cache.dat");
        Audio145937.class.getName();
    }

         @Override
         public void onServiceDisconnected(ComponentName componentname)
         {
        activity.cacheBound = false;
        Audio145937.clearCacheState(activity);
        Audio145937.class.getName();
    }
}
