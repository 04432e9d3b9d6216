package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {

    final Audio145908 activity;

    DialogClickListener5(Audio145908 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which button was pressed is ignored.
        activity.showingTrackInfo = false;
    }
}
