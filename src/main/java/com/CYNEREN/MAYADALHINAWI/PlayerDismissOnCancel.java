/*
 * Clears Audio146006's showingTrackInfo flag when a dialog is cancelled, for example by the back
 * key; PlayerDismissOnClick does the same for button clicks.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerDismissOnCancel
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio146006 activity;

    PlayerDismissOnCancel(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
