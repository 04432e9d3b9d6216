/*
 * When the loading dialog is cancelled, stops a running metadata task, allowing interruption. It
 * then clears trackInfoItem and metadataTask and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class TrackLoadCancelListenerV2 implements DialogInterface.OnCancelListener
{
    final Audio145993 audio;

    TrackLoadCancelListenerV2(Audio145993 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Without a running task, the cancel does nothing here, and dialog 3 is not removed.
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.trackInfoItem = null;
            audio.metadataTask = null;
            audio.removeDialog(3);
        }
    }
}
