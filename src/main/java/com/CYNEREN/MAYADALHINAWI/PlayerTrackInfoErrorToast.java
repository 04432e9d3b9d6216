/*
 * Removes Audio146006's dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * no other activity state changes.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class PlayerTrackInfoErrorToast
    implements Runnable
{
    final Audio146006 activity;

    PlayerTrackInfoErrorToast(Audio146006 audio146006)
    {
        activity = audio146006;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
