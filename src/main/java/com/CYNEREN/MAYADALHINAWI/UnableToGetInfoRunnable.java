/*
 * Closes progress dialog 3 on Audio145998 and shows a long toast with unable_to_get_track_info.
 * The track-info fields are left unchanged.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
    final Audio145998 activity;
    
    UnableToGetInfoRunnable(Audio145998 audio)
    { activity = audio;
    }
    
    @Override
    public final void run()
    { activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
