package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio146004 registers no instance of this receiver.
 */
public class Audio146004$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio146004 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling in this activity.
    Audio146004 activity = this.activity;
  }
}
