/*
 * Cancel listener that marks the track-info dialog as no longer showing.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Resets showingTrackInfo flag when the dialog is cancelled. */
final class OnCancelResetListener implements DialogInterface.OnCancelListener
{
    OnCancelResetListener(Audio145917 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With the flag cleared, the activity no longer treats the info dialog as open.
        audio.mShowingTrackInfo = false;
    }

    final Audio145917 audio;
}
