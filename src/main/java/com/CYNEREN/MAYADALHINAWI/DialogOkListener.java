/*
 * Clears the player's showingTrackInfo flag when any button of the attached dialog is clicked; the
 * button index is ignored.
 */
package com.CYNEREN.MAYADALHINAWI;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener {
    final Audio146001 player;

    DialogOkListener(Audio146001 audio) {
        this.player = audio;
    }

    @Override
    public void onClick(android.content.DialogInterface dialoginterface, int i) {
        player.showingTrackInfo = false;
    }
}
