/*
 * Clears Audio146006's showingTrackInfo flag when a dialog button is clicked; the button index i
 * is ignored, so every button has the same effect.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class PlayerDismissOnClick
    implements android.content.DialogInterface.OnClickListener
{
    final Audio146006 activity;

    PlayerDismissOnClick(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
