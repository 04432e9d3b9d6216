/*
 * Binds the cache service to Audio146000. On connect it stores the service, sets mediaReady and
 * switches the cache to that activity's own file. On disconnect it clears mediaReady and the
 * activity's cache state.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection000 implements ServiceConnection {
   final Audio146000 audio;

   CacheServiceConnection000(Audio146000 activity) {
      this.audio = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.audio.mediaReady = true;
      this.audio.audioCacheService.switchCache("Audio146000_cache.dat");
      Audio146000.class.getName();
   }

   public final void onServiceDisconnected(ComponentName className) {
      this.audio.mediaReady = false;
      this.audio.clearCacheState();
      Audio146000.class.getName();
   }
}
