/*
 * Clears Audio146005's showingTrackInfo flag when a dialog button is clicked; the button index i
 * is ignored, so every button has the same effect.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissOnClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio146005 activity;

    DismissOnClickListener(Audio146005 audio146005)
    {
        activity = audio146005;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
