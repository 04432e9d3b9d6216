/*
 * Clears Audio145965's showingTrackInfo flag when a dialog button is clicked, so the activity no
 * longer records the track info as being shown.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class DismissOnClickListenerB
implements DialogInterface.OnClickListener {
    final Audio145965 activity;

    DismissOnClickListenerB(Audio145965 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
