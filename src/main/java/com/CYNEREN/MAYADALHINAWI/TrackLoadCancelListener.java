/*
 * When the loading dialog is cancelled, stops a running metadata task, allowing interruption, and
 * clears both lookup references before removing dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackLoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio145992 audio;

    TrackLoadCancelListener(Audio145992 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task running, nothing is done, and dialog 3 is not removed here.
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.gettingTrackInfo = null;
            audio.removeDialog(3);
        }
    }
}
