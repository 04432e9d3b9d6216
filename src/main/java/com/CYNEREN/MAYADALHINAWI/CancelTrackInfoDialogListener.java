/*
 * On cancel with trackInfoTask set, the task is cancelled with interruption allowed, the task and
 * pending item are cleared, and dialog 3 is removed. With no task, nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTrackInfoDialogListener implements DialogInterface.OnCancelListener {
     final Audio145935 activity;

    CancelTrackInfoDialogListener(Audio145935 audio145935) {

       this.activity = audio145935;
        
    }

     @Override
     public void onCancel(DialogInterface dialoginterface) 
       {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
