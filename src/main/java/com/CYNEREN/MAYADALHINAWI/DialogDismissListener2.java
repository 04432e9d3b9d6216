/*
 * Clears the player's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.CYNEREN.MAYADALHINAWI;

final class DialogDismissListener2 implements android.content.DialogInterface.OnCancelListener {
    final Audio146001 player;

    DialogDismissListener2(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialoginterface) {
        player.showingTrackInfo = false;
    }
}
