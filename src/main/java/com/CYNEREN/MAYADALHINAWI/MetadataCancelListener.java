package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

/**
 * Stops Audio145995's track info lookup when its progress dialog is cancelled.
 */
final class MetadataCancelListener implements DialogInterface.OnCancelListener
{
    final Audio145995 audio;

    MetadataCancelListener(Audio145995 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Without a running task nothing happens.
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            Audio145995.clearInfoTask(audio);
            Audio145995.clearPendingTrackItem(audio);
            audio.removeDialog(3);
        }
    }
}
