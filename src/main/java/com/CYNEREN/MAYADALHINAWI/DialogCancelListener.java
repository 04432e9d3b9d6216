/*
 * Resets showingTrackInfo on the Audio145998 screen whenever the dialog it is attached to is
 * cancelled.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio145998 activity;
    
    DialogCancelListener(Audio145998 audio)
    { activity  = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {activity.showingTrackInfo = false;
    }
}
