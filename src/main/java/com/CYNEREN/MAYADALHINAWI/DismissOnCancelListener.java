/*
 * Clears Audio146005's showingTrackInfo flag when a dialog is cancelled, for example by the back
 * key; it is the cancel counterpart of DismissOnClickListener.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio146005 activity;

    DismissOnCancelListener(Audio146005 audio146005)
    {
        activity = audio146005;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
