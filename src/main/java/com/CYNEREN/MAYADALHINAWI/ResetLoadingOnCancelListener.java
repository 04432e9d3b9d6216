/*
 * Clears the screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, which covers the path that has no button click.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class ResetLoadingOnCancelListener
    implements DialogInterface.OnCancelListener
{

    final Audio145904 audio;

    ResetLoadingOnCancelListener(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
