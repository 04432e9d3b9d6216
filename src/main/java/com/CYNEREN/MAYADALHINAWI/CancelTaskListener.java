/*
 * When the dialog it is attached to is cancelled while a track-info lookup is running, this
 * cancels trackInfoTask and clears it and gettingTrackItem. It then removes progress dialog 3.
 * With no task, nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio145998 activity;
    
    CancelTaskListener(Audio145998 audio)
    {activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    { if (activity.trackInfoTask != null)
      {
    	  activity.trackInfoTask.cancel(true);
          activity.trackInfoTask = null;
          activity.gettingTrackItem = null;
          activity.removeDialog(3);
      }
    }
}
