/*
 * On dialog cancel, stops Audio145950's metadata task with cancel(true) and clears the task, the
 * pending item and dialog 3. With no task set, the cancel does nothing and dialog 3 stays in
 * place.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskOnCancel
    implements android.content.DialogInterface.OnCancelListener {


    CancelTaskOnCancel(Audio145950 audio143773) {
        audio = audio143773;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.metadataTask != null) {
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }

    final Audio145950 audio;
}
