/*
 * Receives the ringtone service's result broadcasts for Audio146004. The activity registers it in
 * onStart and unregisters it in onStop. onReceive reads the action and compares it with the two
 * result actions.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio146004$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio146004 activity;

  public Audio146004$SetRingtoneReceiver(Audio146004 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if (!"com.CYNEREN.MAYADALHINAWI.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.CYNEREN.MAYADALHINAWI.SetRingtoneService.ERROR".equals(action);
    }
  }
}
