/*
 * On dialog cancel, stops any track-info loader by calling cancel(true), clears it and
 * gettingTrackInfo, and removes dialog 3; with no loader nothing happens.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.DialogInterface;

final class CancelTaskListener7 implements android.content.DialogInterface.OnCancelListener {

    CancelTaskListener7(Audio145953 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if(activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel(true);
            activity.gettingTrackInfo = null;
            activity.trackInfoLoader = null;
            activity.removeDialog(3);
        }
    }

    final Audio145953 activity;
}
