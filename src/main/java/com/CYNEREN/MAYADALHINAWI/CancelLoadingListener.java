/*
 * When its dialog is cancelled, interrupts the running load task, clears the task and pending item
 * references, and removes dialog 3.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelLoadingListener
    implements DialogInterface.OnCancelListener
{

    final Audio145904 audio;

    CancelLoadingListener(Audio145904 audio1)
    {
        audio = audio1;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        // With no task running, the cancel does nothing and dialog 3 is not removed here.
        if (audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            Audio145904.clearLoadTask(audio);
            Audio145904.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
