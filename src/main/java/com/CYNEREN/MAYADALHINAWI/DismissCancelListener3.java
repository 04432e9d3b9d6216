package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio145930 activity;

    DismissCancelListener3(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears showingTrackInfo, the same as a button click.
        activity.showingTrackInfo = false;
    }
}
