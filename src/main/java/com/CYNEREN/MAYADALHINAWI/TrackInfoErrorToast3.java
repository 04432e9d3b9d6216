/*
 * Removes Audio146005's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class TrackInfoErrorToast3
    implements Runnable
{
    final Audio146005 activity;

    TrackInfoErrorToast3(Audio146005 audio146005)
    {
        activity = audio146005;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
