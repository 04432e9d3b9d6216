/*
 * Cancel listener for Audio146005's pending track-info request: cancelling the dialog stops
 * pendingTask and drops it together with pendingItem.
 */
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
        // Without a pendingTask, nothing is undone.
        if(activity.pendingTask != null)
        {
            // cancel(true) lets the running task be interrupted; afterwards both references are
            // cleared and dialog 3 is removed.
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
