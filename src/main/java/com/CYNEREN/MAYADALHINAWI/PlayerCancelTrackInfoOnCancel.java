/*
 * Cancel listener for Audio146006's pending track-info request: cancelling the dialog stops
 * trackInfoTask and clears both the pending task and the pending item.
 */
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
        // Without a trackInfoTask, nothing is undone.
        if(activity.trackInfoTask != null)
        {
            // cancel(true) lets the running task be interrupted; the task and item references are
            // dropped only after that, and dialog 3 goes last.
            activity.trackInfoTask.cancel(true);
            Audio146006.clearTrackInfoTask(activity);
            Audio146006.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
