package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerCancelTrackInfoOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio146006 activity;

    PlayerCancelTrackInfoOnCancel(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Without a pendingTask, nothing is undone. pendingTask is not cleared here, so a later
        // cancel repeats these steps.
        if(activity.pendingTask != null)
        {
            activity.pendingTask.cancel(true);
            Audio146006.access$5300(activity);
            Audio146006.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
