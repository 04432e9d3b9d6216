/*
 * Clears the screen's showingTrackInfo flag on any button click of its dialog; the which index is
 * ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetLoadingOnClickListener
    implements DialogInterface.OnClickListener
{

    final Audio145904 audio;

    ResetLoadingOnClickListener(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
