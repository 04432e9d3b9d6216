package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {

    final Audio145930 activity;

    DialogClickListener5(Audio145930 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which button was pressed is ignored.
        activity.showingTrackInfo = false;
    }
}
