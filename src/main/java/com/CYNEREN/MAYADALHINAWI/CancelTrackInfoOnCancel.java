package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio146005 activity;

    CancelTrackInfoOnCancel(Audio146005 audio146005)
    {
        activity = audio146005;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Without a pendingTask, nothing is undone. pendingTask is not cleared here, so a later
        // cancel repeats these steps.
        if(activity.pendingTask != null)
        {
            activity.pendingTask.cancel(true);
            Audio146005.access$5300(activity);
            Audio146005.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
