/*
 * Stops a pending track-info lookup when its dialog is cancelled. It calls cancel(true) on
 * infoTask, clears infoTask and gettingTrackInfo, and removes dialog 3. With no task pending,
 * nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

final class LoadCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio146001 player;

    LoadCancelListener(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialoginterface) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.gettingTrackInfo = null;
            player.removeDialog(3);
        }
    }
}
