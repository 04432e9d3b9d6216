/*
 * Cancel listener for the loading dialog that stops and forgets the running metadata task.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/** Cancels the running metadata task when the dialog is cancelled. */
final class LoadCancelListener5 implements DialogInterface.OnCancelListener
{
    LoadCancelListener5(Audio145917 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // When no task is running, cancelling does nothing, and dialog 3 is not removed here.
        if(audio.metadataTask != null)
        {
            // After the task is cancelled, its reference and the pending item are cleared before
            // dialog 3 is removed.
            audio.metadataTask.cancel(true);
            Audio145917.clearMetadataTask(audio);
            Audio145917.clearGettingTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    final Audio145917 audio;
}
