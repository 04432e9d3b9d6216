package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Resets showingTrackInfo flag when a dialog button is clicked. */
final class OnClickResetListener implements DialogInterface.OnClickListener
{
    OnClickResetListener(Audio145917 audio)
    {
        this.audio = audio;
    }

    /**
     * Any button clears the flag, whatever which is; cancelling is handled by
     * OnCancelResetListener.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.mShowingTrackInfo = false;
    }

    final Audio145917 audio;
}
