/*
 * When the loading dialog is cancelled, this cancels the running info task with interruption
 * requested, clears infoTask and pendingItem, and removes dialog 3. If no task is set, nothing
 * happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {

    final Audio145912 player;                    // Parent audio player

    // Store reference
    LoadCancelListener4(Audio145912 player) {
        this.player = player;
    }

    // Cancel loading on dismiss
    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.pendingItem = null;
            player.removeDialog(3);
        }
    }
}
