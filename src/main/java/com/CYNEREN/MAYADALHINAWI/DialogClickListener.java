/*
 * Resets showingTrackInfo on the Audio145998 screen on any click of its dialog, whichever button
 * was pressed.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio145998 activity;
    
    DialogClickListener(Audio145998 audio)
    { activity  = audio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {activity.showingTrackInfo = false;
    }
}
