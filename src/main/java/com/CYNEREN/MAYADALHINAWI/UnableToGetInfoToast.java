/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. It touches
 * dialogs and shows a toast, so it must run on the UI thread.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.widget.Toast;

final class UnableToGetInfoToast
    implements Runnable
{

    final Audio145904 audio;

    UnableToGetInfoToast(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
